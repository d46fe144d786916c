/*
 * Part of the replacement for the vendor's cloud API (see CloudServer), not the real service: it
 * keeps one outlet's uploaded usage series and works out the hourly, daily and weekly figures that
 * the insights and the chart pages show.
 *
 * A series is "v|v|...|", oldest point first; its last point belongs to MarkerTime (the outlet's
 * UTC clock when it was read). Minute and hour series hold watts, the week series holds Wh per week.
 * Negative values are missing data and are skipped.
 */
package cc.tornedex.stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

final class CloudUsage {
    /** epoch minute -> W */
    TreeMap<Long, Double> minutes = new TreeMap<>();
    /** epoch hour -> average W */
    TreeMap<Long, Double> hours = new TreeMap<>();
    /** epoch day of the week's Sunday (UTC) -> Wh used in that week */
    TreeMap<Long, Double> weeks = new TreeMap<>();

    /** Adds one upload; returns the number of data points kept. */
    int add(String markerTime, String minuteWatt, String hourWatt, String weekWatt, long nowMillis) {
        long marker = parseUtc(markerTime, nowMillis);
        int count = put(minutes, minuteWatt, Math.floorDiv(marker, 60000L), 1)
                + put(hours, hourWatt, Math.floorDiv(marker, 3600000L), 1)
                + put(weeks, weekWatt, weekStart(Math.floorDiv(marker, 86400000L)), 7);
        // minute readings older than two weeks are only needed as hourly figures, which hours keeps
        if (!minutes.isEmpty()) {
            for (Map.Entry<Long, Double> e : hourAverages(minutes.headMap(minutes.lastKey() - 14 * 1440L)).entrySet()) {
                hours.putIfAbsent(e.getKey(), e.getValue());
            }
            minutes.headMap(minutes.lastKey() - 14 * 1440L).clear();
        }
        return count;
    }

    boolean isEmpty() {
        return minutes.isEmpty() && hours.isEmpty() && weeks.isEmpty();
    }

    static long parseUtc(String text, long fallback) {
        if (text == null || text.trim().isEmpty()) return fallback;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    /** 1970-01-01 was a Thursday, four days after a Sunday. */
    static long weekStart(long epochDay) {
        return epochDay - Math.floorMod(epochDay + 4, 7);
    }

    private static int put(TreeMap<Long, Double> map, String series, long lastKey, int step) {
        if (series == null || series.isEmpty()) return 0;
        String[] parts = series.split("\\|");
        int count = 0;
        for (int i = 0; i < parts.length; i++) {
            double v;
            try {
                v = Double.parseDouble(parts[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (v < 0 || Double.isNaN(v)) continue;
            map.put(lastKey - (long) (parts.length - 1 - i) * step, v);
            count++;
        }
        return count;
    }

    private static TreeMap<Long, Double> hourAverages(Map<Long, Double> byMinute) {
        Map<Long, double[]> sums = new HashMap<>();
        for (Map.Entry<Long, Double> e : byMinute.entrySet()) {
            double[] s = sums.computeIfAbsent(Math.floorDiv(e.getKey(), 60L), k -> new double[2]);
            s[0] += e.getValue();
            s[1]++;
        }
        TreeMap<Long, Double> result = new TreeMap<>();
        for (Map.Entry<Long, double[]> e : sums.entrySet()) result.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
        return result;
    }

    /** epoch hour -> average W: the hour series, and for hours it lacks, the average of the minute readings. */
    TreeMap<Long, Double> hourly() {
        TreeMap<Long, Double> result = hourAverages(minutes);
        result.putAll(hours);
        return result;
    }

    /** The hourly figures of the last {@code count} hours up to the newest one (null where missing). */
    TreeMap<Long, Double> lastHours(int count) {
        return tail(hourly(), count, 1);
    }

    /** The last {@code count} keys, {@code step} apart, up to the map's last key (null where missing). */
    private static TreeMap<Long, Double> tail(TreeMap<Long, Double> map, int count, long step) {
        TreeMap<Long, Double> result = new TreeMap<>();
        if (map.isEmpty()) return result;
        long last = map.lastKey();
        for (long k = last - step * (count - 1); k <= last; k += step) result.put(k, map.get(k));
        return result;
    }

    /** local epoch day -> kWh, for the last {@code count} local days up to the newest data. */
    TreeMap<Long, Double> lastDays(int count, int offsetMinutes) {
        TreeMap<Long, Double> days = new TreeMap<>();
        for (Map.Entry<Long, Double> e : hourly().entrySet()) {
            long day = Math.floorDiv(e.getKey() * 60 + offsetMinutes, 1440L);
            days.merge(day, e.getValue() / 1000.0, Double::sum);
        }
        return tail(days, count, 1);
    }

    /** week start (epoch day of Sunday) -> kWh for the last {@code count} weeks: the outlet's week totals, else the hourly sums. */
    TreeMap<Long, Double> lastWeeks(int count, int offsetMinutes) {
        TreeMap<Long, Double> byWeek = new TreeMap<>();
        for (Map.Entry<Long, Double> e : hourly().entrySet()) {
            long day = Math.floorDiv(e.getKey() * 60 + offsetMinutes, 1440L);
            byWeek.merge(weekStart(day), e.getValue() / 1000.0, Double::sum);
        }
        for (Map.Entry<Long, Double> e : weeks.entrySet()) byWeek.put(e.getKey(), e.getValue() / 1000.0);
        return tail(byWeek, count, 7);
    }

    /** Average W per local hour of day (index 0-23, NaN where no data) over the last 7 days of data. */
    double[] hourOfDayAverages(int offsetMinutes) {
        double[] sum = new double[24];
        int[] cnt = new int[24];
        for (Map.Entry<Long, Double> e : lastHours(168).entrySet()) {
            if (e.getValue() == null) continue;
            int hod = (int) Math.floorMod(Math.floorDiv(e.getKey() * 60 + offsetMinutes, 60L), 24L);
            sum[hod] += e.getValue();
            cnt[hod]++;
        }
        double[] avg = new double[24];
        for (int h = 0; h < 24; h++) avg[h] = cnt[h] == 0 ? Double.NaN : sum[h] / cnt[h];
        return avg;
    }

    /** The local hour of day with the highest average draw, or -1 when nothing was drawn. */
    int peakHour(int offsetMinutes) {
        double[] avg = hourOfDayAverages(offsetMinutes);
        int peak = -1;
        for (int h = 0; h < 24; h++) {
            if (!Double.isNaN(avg[h]) && avg[h] > 0 && (peak < 0 || avg[h] > avg[peak])) peak = h;
        }
        return peak;
    }

    /**
     * Standby draw: the low tenth (10th percentile) of the readings above zero, from the last day of
     * minute readings, else from the last week of hourly figures. NaN when there are none.
     */
    double standbyWatts() {
        List<Double> on = new ArrayList<>();
        if (!minutes.isEmpty()) {
            for (double v : minutes.tailMap(minutes.lastKey() - 1439).values()) if (v > 0) on.add(v);
        } else {
            for (Double v : lastHours(168).values()) if (v != null && v > 0) on.add(v);
        }
        if (on.isEmpty()) return Double.NaN;
        Collections.sort(on);
        return on.get((on.size() - 1) / 10);
    }

    /** kWh of the last 7 days of hourly data, else the newest week total; NaN without data. */
    double weekKwh() {
        TreeMap<Long, Double> last = lastHours(168);
        if (last.isEmpty()) return weeks.isEmpty() ? Double.NaN : weeks.lastEntry().getValue() / 1000.0;
        double wh = 0;
        for (Double v : last.values()) if (v != null) wh += v;
        return wh / 1000.0;
    }
}
