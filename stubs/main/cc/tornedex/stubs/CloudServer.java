/*
 * CloudServer: a small working replacement for the vendor's cloud web API, NOT the real service
 * (which cannot be had here). It serves every path WebApiClient calls, plus the chart and insight
 * pages (see CloudPages), on the loopback interface only, with the JSON types of
 * cc.tornedex.app.json. Data is kept in memory and, when a file is given, saved to it as JSON after
 * every change. Answers are computed from what was posted: outlets posted with a user and a phone
 * are linked to both, users get their outlets with schedules and insights, insights and charts are
 * worked out from the uploaded usage (CloudUsage), schedule templates are data this server ships.
 *
 * "Nothing newer than updatedDate" is answered 304 (the app leaves its data alone; 204 would make
 * it delete its schedules or insights); an unknown outlet or user gets 404 with a ReturnMessage.
 * API requests must carry a Tstk header (Base64 of whole AES blocks; its content is not checked).
 *
 * Use: CloudServer s = CloudServer.start(0); s.baseUrl(); s.stop(); or run main [port [data.json]]
 * (port 8765 by default) and start the app with -Dtornedex.server=http://127.0.0.1:8765.
 */
package cc.tornedex.stubs;

import cc.tornedex.app.json.JAppLogReq;
import cc.tornedex.app.json.JGenericLoggingReq;
import cc.tornedex.app.json.JOutlet;
import cc.tornedex.app.json.JOutletDisassociation;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.json.JOutletInsight;
import cc.tornedex.app.json.JOutletLinkedInfo;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.json.JOutletUsageRawReq;
import cc.tornedex.app.json.JScheduleListReq;
import cc.tornedex.app.json.JScheduleTemplateItem;
import cc.tornedex.app.json.JSocial;
import cc.tornedex.app.json.JUser;
import cc.tornedex.app.json.JUserDevice;
import cc.tornedex.app.json.JUserExt;
import cc.tornedex.app.json.JUserReq;
import cc.tornedex.app.json.ReturnMessage;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class CloudServer {
    static final String INSIGHT_PEAK_HOUR = "PeakHour";
    static final String INSIGHT_STANDBY = "Standby";
    static final String INSIGHT_WEEK_TOTAL = "WeekTotal";

    /** Everything the server knows; one object so it can be saved to and read from a JSON file. */
    static final class State {
        Map<String, UserRecord> users = new LinkedHashMap<>();
        Map<String, JUserDevice> devices = new LinkedHashMap<>();
        Map<String, OutletRecord> outlets = new LinkedHashMap<>();
        List<JAppLogReq> appLogs = new ArrayList<>();
        List<JGenericLoggingReq> analysisLogs = new ArrayList<>();
    }

    static final class UserRecord {
        JUser user = new JUser();
        JSocial social;
        Set<String> deviceIds = new LinkedHashSet<>();
    }

    static final class OutletRecord {
        JOutlet outlet;
        String updated;
        Set<String> userEmails = new LinkedHashSet<>();
        Set<String> deviceIds = new LinkedHashSet<>();
        List<JOutletSchedule> schedules = new ArrayList<>();
        String schedulesUpdated;
        CloudUsage usage = new CloudUsage();
        Map<String, JOutletInsight> insights = new LinkedHashMap<>();
        /** insight type -> the value at its last UpdatedDate */
        Map<String, String> markedValues = new LinkedHashMap<>();
    }

    /** Thrown by handlers to answer with a ReturnMessage error. */
    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Answered 304: nothing newer than the updatedDate asked about. */
    private static final Object NOT_MODIFIED = new Object();

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final File dataFile;
    private State state = new State();

    private CloudServer(HttpServer http, File dataFile) {
        this.http = http;
        this.dataFile = dataFile;
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static CloudServer start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(port); with a data file, loads it when it exists and saves every change to it. */
    public static CloudServer start(int port, File dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudServer server = new CloudServer(http, dataFile);
        if (dataFile != null && dataFile.exists()) {
            server.state = server.gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), State.class);
        }
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        CloudServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("TorneDex replacement cloud server (not the vendor's) at " + server.baseUrl()
                + "; start the app with -Dtornedex.server=" + server.baseUrl());
        Thread.currentThread().join();
    }

    /** The AppLog entries posted so far. */
    public synchronized List<JAppLogReq> appLogs() {
        return new ArrayList<>(state.appLogs);
    }

    /** The AnalysisLog entries posted so far. */
    public synchronized List<JGenericLoggingReq> analysisLogs() {
        return new ArrayList<>(state.analysisLogs);
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) path.add(s);
            byte[] body = readAll(ex.getRequestBody());
            int status = 200;
            String type = "application/json; charset=utf-8";
            String out;
            try {
                if (path.size() == 4 && (path.get(0).equals("chart") || path.get(0).equals("insight")) && method.equals("GET")) {
                    type = "text/html; charset=utf-8";
                    out = page(path.get(0), path.get(1), normMac(path.get(2)), path.get(3).toLowerCase(Locale.US).startsWith("zh"));
                    if (out == null) {
                        status = 404;
                        out = CloudPages.notFound("No " + path.get(1) + " page for " + path.get(2));
                    }
                } else {
                    checkTstk(ex.getRequestHeaders().getFirst("Tstk"));
                    Object result = api(method, path, query(ex.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8));
                    if (result == NOT_MODIFIED) {
                        ex.sendResponseHeaders(304, -1);
                        return;
                    }
                    out = gson.toJson(result);
                }
            } catch (Failure f) {
                status = f.status;
                out = gson.toJson(message(f.getMessage(), false));
            } catch (JsonSyntaxException e) {
                status = 400;
                out = gson.toJson(message("Malformed JSON: " + e.getMessage(), false));
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (RuntimeException e) {
            byte[] bytes = gson.toJson(message("Server error: " + e, false)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    /** The header must be Base64 (no line breaks) of one or more AES blocks. */
    private static void checkTstk(String tstk) throws Failure {
        byte[] raw;
        try {
            raw = tstk == null ? new byte[0] : Base64.getDecoder().decode(tstk);
        } catch (IllegalArgumentException e) {
            raw = new byte[0];
        }
        if (raw.length == 0 || raw.length % 16 != 0) throw new Failure(401, "Missing or malformed Tstk header");
    }

    /** Routes an API request; returns the object to send as JSON, or NOT_MODIFIED. */
    private synchronized Object api(String method, List<String> p, Map<String, String> query, String body) throws Failure {
        int n = p.size();
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        Object result = null;
        boolean changed = post;
        if (n >= 2 && p.get(0).equals("api")) {
            String area = p.get(1);
            if (area.equals("user") && n == 3 && get) {
                result = userExt(p.get(2));
            } else if (area.equals("user") && n == 2 && post) {
                result = postUser(parse(body, JUserReq.class));
            } else if (area.equals("userdevice") && n == 2 && post) {
                JUserDevice device = parse(body, JUserDevice.class);
                if (isEmpty(device.DeviceId)) throw new Failure(400, "DeviceId is required");
                state.devices.put(device.DeviceId, device);
                result = message("User device saved", device.DeviceId);
            } else if (area.equals("outlet") && n == 2 && post) {
                result = postOutlet(parse(body, JOutletReq.class));
            } else if (area.equals("outlet") && n == 3 && p.get(2).equals("usage") && post) {
                result = postUsage(parse(body, JOutletUsageRawReq.class));
            } else if (area.equals("outlet") && n == 3 && p.get(2).equals("schedules") && post) {
                JScheduleListReq req = parse(body, JScheduleListReq.class);
                OutletRecord rec = outlet(req.Mac);
                rec.schedules = req.Schedules == null ? new ArrayList<>() : req.Schedules;
                rec.schedulesUpdated = now();
                result = message("Schedules saved", rec.schedules.size());
            } else if (area.equals("outlet") && n == 3 && get) {
                result = outletExt(outlet(p.get(2)));
            } else if (area.equals("outlet") && n == 4 && get) {
                OutletRecord rec = outlet(p.get(2));
                String since = query.getOrDefault("updatedDate", "");
                String sub = p.get(3).toLowerCase(Locale.US);
                if (sub.equals("updated")) {
                    result = newer(rec.updated, since) ? outletExt(rec) : NOT_MODIFIED;
                } else if (sub.equals("schedulesupdated")) {
                    result = newer(rec.schedulesUpdated, since) ? rec.schedules : NOT_MODIFIED;
                } else if (sub.equals("insights")) {
                    result = new ArrayList<>(rec.insights.values());
                } else if (sub.equals("linkedinfo")) {
                    result = linkedInfo(rec);
                }
            } else if (area.equals("outlet") && n == 4 && p.get(3).equals("disassociation") && post) {
                OutletRecord rec = outlet(p.get(2));
                JOutletDisassociation req = parse(body, JOutletDisassociation.class);
                boolean removed = rec.deviceIds.remove(req.DeviceId) | rec.userEmails.remove(key(req.Email));
                rec.updated = now();
                result = message(removed ? "Outlet disassociated" : "Nothing was linked", removed);
            } else if (area.equals("ref") && n == 4 && p.get(2).equals("ScheduleTemplates") && get) {
                result = templates();
            } else if (area.equals("logging") && n == 3 && p.get(2).equals("AppLog")) {
                if (post) state.appLogs.add(parse(body, JAppLogReq.class));
                result = post ? message("Logged", state.appLogs.size()) : state.appLogs;
            } else if (area.equals("logging") && n == 3 && p.get(2).equals("AnalysisLog")) {
                if (post) state.analysisLogs.add(parse(body, JGenericLoggingReq.class));
                result = post ? message("Logged", state.analysisLogs.size()) : state.analysisLogs;
            }
        } else if (n == 2 && p.get(0).equals("home") && p.get(1).equals("utcnow") && get) {
            result = message("OK", now());
            changed = false;
        }
        if (result == null) {
            throw new Failure(404, "No such resource: " + method + " /" + String.join("/", p));
        }
        if (changed) save();
        return result;
    }

    private synchronized String page(String kind, String type, String mac, boolean zh) {
        OutletRecord rec = state.outlets.get(mac);
        if (rec == null) return null;
        return kind.equals("chart") ? CloudPages.chart(type, rec.outlet, rec.usage, zh)
                : CloudPages.insight(type, rec.outlet, rec.usage, rec.insights.get(type), zh);
    }

    // ---------------------------------------------------------------------------------- API

    private Object postUser(JUserReq req) throws Failure {
        if (req.User == null || isEmpty(req.User.Email)) throw new Failure(400, "User.Email is required");
        UserRecord user = user(req.User.Email, req.User);
        if (req.Social != null) user.social = req.Social;
        if (req.UserDevice != null && !isEmpty(req.UserDevice.DeviceId)) {
            state.devices.put(req.UserDevice.DeviceId, req.UserDevice);
            user.deviceIds.add(req.UserDevice.DeviceId);
        }
        if (req.OutletMacAddressList != null) {
            for (String mac : req.OutletMacAddressList) {
                OutletRecord rec = state.outlets.get(normMac(mac));
                if (rec != null) rec.userEmails.add(key(user.user.Email));
            }
        }
        return message("User saved", user.user.Email);
    }

    private Object postOutlet(JOutletReq req) throws Failure {
        if (req.Outlet == null || isEmpty(req.Outlet.Mac)) throw new Failure(400, "Outlet.Mac is required");
        String mac = normMac(req.Outlet.Mac);
        OutletRecord rec = state.outlets.computeIfAbsent(mac, k -> new OutletRecord());
        rec.outlet = req.Outlet;
        rec.outlet.Mac = mac;
        rec.updated = now();
        String email = !isEmpty(req.UserEmail) ? req.UserEmail : req.User != null ? req.User.Email : null;
        UserRecord user = isEmpty(email) ? null : user(email, req.User);
        if (user != null) rec.userEmails.add(key(email));
        if (req.UserDevice != null && !isEmpty(req.UserDevice.DeviceId)) {
            state.devices.put(req.UserDevice.DeviceId, req.UserDevice);
            rec.deviceIds.add(req.UserDevice.DeviceId);
            if (user != null) user.deviceIds.add(req.UserDevice.DeviceId);
        }
        updateInsights(rec);
        return message("Outlet saved", mac);
    }

    private Object postUsage(JOutletUsageRawReq req) throws Failure {
        OutletRecord rec = outlet(req.Mac);
        int points = rec.usage.add(req.MarkerTime, req.MinuteWatt, req.HourWatt, req.WeekWatt, System.currentTimeMillis());
        if (!isEmpty(req.PhoneId)) rec.deviceIds.add(req.PhoneId);
        updateInsights(rec);
        return message("Usage saved", points);
    }

    /**
     * Works the insights out again from the usage. An insight keeps its CreatedDate; its UpdatedDate
     * moves only on a notable change (the app notifies of insights updated lately): another peak
     * hour, or a standby draw or week total 10% away from the value last marked.
     */
    private void updateInsights(OutletRecord rec) {
        int offset = rec.outlet.TimeZoneOffset;
        Map<String, String> values = new LinkedHashMap<>();
        int peak = rec.usage.peakHour(offset);
        if (peak >= 0) values.put(INSIGHT_PEAK_HOUR, String.format(Locale.US, "%02d:00, %.1f W", peak, rec.usage.hourOfDayAverages(offset)[peak]));
        double standby = rec.usage.standbyWatts();
        if (!Double.isNaN(standby)) values.put(INSIGHT_STANDBY, String.format(Locale.US, "%.1f W", standby));
        double week = rec.usage.weekKwh();
        if (!Double.isNaN(week)) values.put(INSIGHT_WEEK_TOTAL, String.format(Locale.US, "%.2f kWh", week));
        String now = now();
        for (Map.Entry<String, String> e : values.entrySet()) {
            JOutletInsight insight = rec.insights.get(e.getKey());
            if (insight == null) {
                insight = new JOutletInsight();
                insight.InsightType = e.getKey();
                insight.CreatedDate = now;
                rec.insights.put(e.getKey(), insight);
            }
            String marked = rec.markedValues.get(e.getKey());
            if (marked == null || notable(marked, e.getValue())) {
                rec.markedValues.put(e.getKey(), e.getValue());
                insight.UpdatedDate = now;
            }
            insight.InsightValue = e.getValue();
        }
    }

    /** Values start with a number ("20:00, 90.0 W" compares the hour). */
    private static boolean notable(String before, String after) {
        double a = leadingNumber(before), b = leadingNumber(after);
        return Math.abs(b - a) >= (before.contains(":") ? 1 : Math.max(0.1, Math.abs(a) * 0.1));
    }

    private static double leadingNumber(String value) {
        return Double.parseDouble(value.split("[ :]")[0]);
    }

    private JUserExt userExt(String email) throws Failure {
        UserRecord user = state.users.get(key(email));
        if (user == null) throw new Failure(404, "User " + email + " not found");
        JUserExt ext = copy(user.user, JUserExt.class);
        ext.Social = user.social;
        ext.UserDevices = new ArrayList<>();
        ext.Outlets = new ArrayList<>();
        Set<String> deviceIds = new LinkedHashSet<>(user.deviceIds);
        for (OutletRecord rec : state.outlets.values()) {
            if (rec.userEmails.contains(key(email))) ext.Outlets.add(outletExt(rec));
        }
        for (String id : deviceIds) if (state.devices.containsKey(id)) ext.UserDevices.add(state.devices.get(id));
        return ext;
    }

    private JOutletExt outletExt(OutletRecord rec) {
        JOutletExt ext = copy(rec.outlet, JOutletExt.class);
        ext.Schedules = rec.schedules;
        ext.Insights = new ArrayList<>(rec.insights.values());
        ext.CountOfUser = rec.userEmails.size();
        return ext;
    }

    private JOutletLinkedInfo linkedInfo(OutletRecord rec) {
        JOutletLinkedInfo info = copy(rec.outlet, JOutletLinkedInfo.class);
        info.Users = new ArrayList<>();
        info.UserDevices = new ArrayList<>();
        for (String email : rec.userEmails) if (state.users.containsKey(email)) info.Users.add(state.users.get(email).user);
        for (String id : rec.deviceIds) if (state.devices.containsKey(id)) info.UserDevices.add(state.devices.get(id));
        return info;
    }

    /** The templates this server ships; days are 0 (Sunday) to 6, times "2000-01-01 HH:mm:00". */
    private static List<JScheduleTemplateItem> templates() {
        return Arrays.asList(
                template("Office hours", "On during working hours, Monday to Friday",
                        schedule("Working day", "1,2,3,4,5,", "08:00", "18:00")),
                template("Evenings", "On every evening",
                        schedule("Evening", "0,1,2,3,4,5,6,", "18:00", "23:00")),
                template("Weekend", "On during the day on Saturday and Sunday",
                        schedule("Weekend day", "0,6,", "09:00", "22:00")),
                template("Water heater", "Morning and evening, every day",
                        schedule("Morning", "0,1,2,3,4,5,6,", "06:00", "08:00"),
                        schedule("Evening", "0,1,2,3,4,5,6,", "18:00", "22:00")));
    }

    private static JScheduleTemplateItem template(String name, String desc, JOutletSchedule... schedules) {
        JScheduleTemplateItem item = new JScheduleTemplateItem();
        item.Name = name;
        item.Desc = desc;
        item.Schedules = new ArrayList<>(Arrays.asList(schedules));
        return item;
    }

    private static JOutletSchedule schedule(String name, String days, String start, String end) {
        JOutletSchedule s = new JOutletSchedule();
        s.Name = name;
        s.RepeatDoW = days;
        s.StartTime = "2000-01-01 " + start + ":00";
        s.EndTime = "2000-01-01 " + end + ":00";
        s.Active = true;
        return s;
    }

    // ---------------------------------------------------------------------------------- helpers

    private UserRecord user(String email, JUser given) {
        UserRecord user = state.users.computeIfAbsent(key(email), k -> new UserRecord());
        if (given != null) user.user = copy(given, JUser.class);
        user.user.Email = email;
        return user;
    }

    private OutletRecord outlet(String mac) throws Failure {
        OutletRecord rec = isEmpty(mac) ? null : state.outlets.get(normMac(mac));
        if (rec == null) throw new Failure(404, "Outlet " + mac + " not found");
        return rec;
    }

    private <T> T parse(String body, Class<T> type) throws Failure {
        T value = gson.fromJson(body, type);
        if (value == null) throw new Failure(400, "A " + type.getSimpleName() + " body is required");
        return value;
    }

    private <T> T copy(Object value, Class<T> type) {
        return gson.fromJson(gson.toJsonTree(value), type);
    }

    private void save() {
        if (dataFile == null) return;
        try {
            Files.write(dataFile.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("CloudServer: cannot save " + dataFile + ": " + e);
        }
    }

    private static ReturnMessage message(String text, Object result) {
        ReturnMessage m = new ReturnMessage();
        m.Message = text;
        m.Result = result;
        return m;
    }

    /** Dates are UTC "yyyy-MM-dd HH:mm:ss", so newer means a greater string. */
    private static boolean newer(String date, String since) {
        return date != null && date.compareTo(since) > 0;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String normMac(String mac) {
        return mac.trim().toUpperCase(Locale.US).replace(':', '-');
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
