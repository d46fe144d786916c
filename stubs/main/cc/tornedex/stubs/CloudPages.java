/*
 * Part of the replacement for the vendor's cloud API (see CloudServer), not the real service: the
 * chart pages ({base}/chart/{TwoDayLine|WeekPie|TwoWeekColumn|TwoMonth}/{MAC}/{lang}/) and insight
 * pages ({base}/insight/{type}/{MAC}/{lang}/) the app shows in WebViews, as plain HTML tables with
 * bars, built from the outlet's uploaded usage. "zh" pages are in Traditional Chinese.
 */
package cc.tornedex.stubs;

import cc.tornedex.app.json.JOutlet;
import cc.tornedex.app.json.JOutletInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class CloudPages {
    private static final String[] DAYS_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String[] DAYS_ZH = {"日", "一", "二", "三", "四", "五", "六"};

    private CloudPages() { }

    /** The chart page, or null for an unknown chart. */
    static String chart(String chartId, JOutlet outlet, CloudUsage usage, boolean zh) {
        int offset = outlet.TimeZoneOffset;
        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        String title;
        String unit = "kWh";
        if (chartId.equals("TwoDayLine")) {
            title = zh ? "兩日用電 (每小時平均瓦數)" : "Last two days (average watts per hour)";
            unit = "W";
            for (Map.Entry<Long, Double> e : usage.lastHours(48).entrySet()) {
                long localMinute = e.getKey() * 60 + offset;
                labels.add(dayLabel(Math.floorDiv(localMinute, 1440L), zh) + String.format(Locale.US, " %02d:00", Math.floorMod(localMinute / 60, 24L)));
                values.add(e.getValue());
            }
        } else if (chartId.equals("WeekPie")) {
            title = zh ? "近七日用電比例" : "Share of the last seven days";
            TreeMap<Long, Double> days = usage.lastDays(7, offset);
            double total = 0;
            for (Double v : days.values()) if (v != null) total += v;
            for (Map.Entry<Long, Double> e : days.entrySet()) {
                double share = e.getValue() == null || total <= 0 ? 0 : 100 * e.getValue() / total;
                labels.add(dayLabel(e.getKey(), zh) + String.format(Locale.US, " (%.0f%%)", share));
                values.add(e.getValue());
            }
        } else if (chartId.equals("TwoWeekColumn")) {
            title = zh ? "兩週每日用電" : "Daily use, last two weeks";
            for (Map.Entry<Long, Double> e : usage.lastDays(14, offset).entrySet()) {
                labels.add(dayLabel(e.getKey(), zh));
                values.add(e.getValue());
            }
        } else if (chartId.equals("TwoMonth")) {
            title = zh ? "兩個月每週用電" : "Weekly use, last two months";
            for (Map.Entry<Long, Double> e : usage.lastWeeks(9, offset).entrySet()) {
                labels.add((zh ? "週 " : "Week of ") + dateLabel(e.getKey()));
                values.add(e.getValue());
            }
        } else {
            return null;
        }
        return page(outlet, title, values.isEmpty() ? noData(zh) : bars(labels, values, unit, zh));
    }

    /** The insight page, or null when the outlet has no such insight. */
    static String insight(String type, JOutlet outlet, CloudUsage usage, JOutletInsight insight, boolean zh) {
        if (insight == null) return null;
        int offset = outlet.TimeZoneOffset;
        StringBuilder body = new StringBuilder();
        String title;
        if (type.equals(CloudServer.INSIGHT_PEAK_HOUR)) {
            title = zh ? "用電尖峰時段" : "Peak hour";
            body.append(p(zh ? "近七日平均用電最高的時段：" : "The hour of day with the highest average draw over the last seven days:"));
            double[] avg = usage.hourOfDayAverages(offset);
            List<String> labels = new ArrayList<>();
            List<Double> values = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                labels.add(String.format(Locale.US, "%02d:00", h));
                values.add(Double.isNaN(avg[h]) ? null : avg[h]);
            }
            body.append(headline(insight.InsightValue)).append(bars(labels, values, "W", zh));
        } else if (type.equals(CloudServer.INSIGHT_STANDBY)) {
            title = zh ? "待機耗電" : "Standby power";
            double w = usage.standbyWatts();
            double kwhYear = w * 8.76;
            body.append(p(zh ? "插座開啟時最低的用電量 (讀數的第 10 百分位)：" : "The lowest draw while the outlet is on (10th percentile of the readings):"))
                    .append(headline(insight.InsightValue))
                    .append(p(String.format(Locale.US, zh ? "全年約 %.1f 度，電費約 %.0f 元 (每度 %.2f)。" : "About %.1f kWh a year, costing about %.0f at %.2f per kWh.",
                            kwhYear, kwhYear * outlet.ElectricityRate, outlet.ElectricityRate)));
        } else if (type.equals(CloudServer.INSIGHT_WEEK_TOTAL)) {
            title = zh ? "一週用電" : "Week total";
            double kwh = usage.weekKwh();
            body.append(p(zh ? "近七日的總用電量：" : "Energy used over the last seven days:"))
                    .append(headline(insight.InsightValue))
                    .append(p(String.format(Locale.US, zh ? "電費約 %.1f 元 (每度 %.2f)。" : "Costing about %.1f at %.2f per kWh.",
                            kwh * outlet.ElectricityRate, outlet.ElectricityRate)));
            List<String> labels = new ArrayList<>();
            List<Double> values = new ArrayList<>();
            for (Map.Entry<Long, Double> e : usage.lastDays(7, offset).entrySet()) {
                labels.add(dayLabel(e.getKey(), zh));
                values.add(e.getValue());
            }
            if (!values.isEmpty()) body.append(bars(labels, values, "kWh", zh));
        } else {
            return null;
        }
        return page(outlet, title, body.toString());
    }

    static String notFound(String what) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>"
                + esc(what) + "</p></body></html>";
    }

    private static String page(JOutlet outlet, String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:8px;color:#222}h1{font-size:16px;margin:0 0 2px}"
                + "h2{font-size:12px;color:#666;font-weight:normal;margin:0 0 8px}table{width:100%;border-collapse:collapse;font-size:11px}"
                + "td{padding:1px 3px;white-space:nowrap}td.bar{width:60%}div.bar{background:#3a7bd5;height:10px}"
                + ".big{font-size:24px;font-weight:bold;color:#3a7bd5;margin:6px 0}</style></head><body>"
                + "<h1>" + esc(title) + "</h1><h2>" + esc(outlet.Name == null ? outlet.Mac : outlet.Name) + "</h2>"
                + body + "</body></html>";
    }

    private static String bars(List<String> labels, List<Double> values, String unit, boolean zh) {
        double max = 0;
        for (Double v : values) if (v != null) max = Math.max(max, v);
        StringBuilder sb = new StringBuilder("<table>");
        for (int i = 0; i < labels.size(); i++) {
            Double v = values.get(i);
            int width = v == null || max <= 0 ? 0 : (int) Math.round(100 * v / max);
            String text = v == null ? (zh ? "無資料" : "no data") : String.format(Locale.US, unit.equals("W") ? "%.1f %s" : "%.2f %s", v, unit);
            sb.append("<tr><td>").append(esc(labels.get(i))).append("</td><td class=\"bar\"><div class=\"bar\" style=\"width:")
                    .append(width).append("%\"></div></td><td>").append(text).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String noData(boolean zh) {
        return p(zh ? "尚未上傳用電資料。" : "No usage has been uploaded yet.");
    }

    private static String headline(String value) {
        return "<div class=\"big\">" + esc(value) + "</div>";
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String dayLabel(long epochDay, boolean zh) {
        String day = (zh ? DAYS_ZH : DAYS_EN)[(int) Math.floorMod(epochDay + 4, 7L)];
        return dateLabel(epochDay) + (zh ? " (" + day + ")" : " " + day);
    }

    private static String dateLabel(long epochDay) {
        java.time.LocalDate d = java.time.LocalDate.ofEpochDay(epochDay);
        return String.format(Locale.US, "%02d/%02d", d.getMonthValue(), d.getDayOfMonth());
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
