/*
 * Keeps outlets and, for each outlet mac, its schedules, insights and templates in memory. Data
 * arrives either from the cloud through syncOutlets and the set methods, or from preferences
 * through the load methods. Each list is persisted as a string set of Gson JSON, one element per
 * entry. Per-outlet data is saved under a key prefix joined to the mac string. loadOutlets has to
 * run first, because every method that walks or changes outlets needs that list to exist.
 */
package cc.tornedex.app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.UtcCalendar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * process-wide cache of outlets and their schedules, insights and templates, persisted in the
 * "TorneDex" preferences file. All state is static, so every caller shares the same lists.
 */
public class OutletStore {
    /**
     * Stays null until loadOutlets runs. saveOutlets, addOutlet, removeOutlet and the saveAll and
     * loadAll loops all iterate or change it directly.
     */
    private static List<OutletEntry> outlets;
    /**
     * Keyed by the mac string exactly as given. setSchedules stores under the colon-separated
     * upper-case form, which matches outlet.mac after updateFrom, so saveAllSchedules finds those
     * lists.
     */
    private static android.support.v4.util.SimpleArrayMap<String, List<ScheduleEntry>> schedulesByMac = new android.support.v4.util.SimpleArrayMap<>();
    private static android.support.v4.util.SimpleArrayMap<String, List<InsightEntry>> insightsByMac = new android.support.v4.util.SimpleArrayMap<>();
    /**
     * Keyed by the upper-cased mac with no change to the separator, unlike the schedule and
     * insight maps.
     */
    private static android.support.v4.util.SimpleArrayMap<String, List<TemplateEntry>> templatesByMac = new android.support.v4.util.SimpleArrayMap<>();
    /**
     * Stays null until loadSettings runs. After resetSettings it is null again, so saveSettings
     * writes nothing.
     */
    private static Account settings;

    /**
     * Keys inside the "TorneDex" preferences file. Per-outlet sets are stored under a prefix plus
     * the mac, for example scheduleKey followed by outlet.mac.
     */
    private static String settingsKey = "AppSettings";
    private static String outletListKey = "OutletList";
    private static String scheduleKey = "OutletSchedules";
    private static String insightKey = "OutletInsights";
    private static String templateKey = "ScheduleTemplates";

    public static void resetSettings() {
        settings = null;
    }

    public static Account getSettings() {
        return settings;
    }

    /**
     * Replaces the cached settings with the stored JSON, or with a fresh Account when nothing is
     * stored, and returns the new value.
     */
    public static Account loadSettings(Context context) {
        String data = getPref(context, settingsKey);

        if (data != null) {
            Gson gson = new Gson();
            settings = gson.fromJson(data, Account.class);
        } else {
            settings = new Account();
        }
        return settings;
    }

    public static void saveSettings(Context context) {
        if (settings != null) {
            Gson gson = new Gson();
            String data = gson.toJson(settings);
            putPref(context, settingsKey, data);
        }
    }

    /**
     * A null items list leaves the current templates alone. Otherwise a new list object replaces
     * the old one, so a list obtained earlier from getTemplates no longer belongs to the store.
     * The result of each loadFrom call is ignored.
     */
    public static void setTemplates(String macAddress, List<cc.tornedex.app.json.JScheduleTemplateItem> items) {
        if (items != null) {
            List<TemplateEntry> templateList = new ArrayList<>();
            templatesByMac.put(macAddress.toUpperCase(), templateList);

            for (cc.tornedex.app.json.JScheduleTemplateItem item : items) {
                TemplateEntry ts = new TemplateEntry();
                ts.loadFrom(item);
                templateList.add(ts);
            }
        }
    }

    /**
     * Each index is set to its position before serializing, so loadTemplates can restore the order
     * from the unordered set. When no templates are in memory, the stored set stays as it was.
     */
    public static void saveTemplates(Context context, String macAddress) {
        Gson gson = new Gson();
        Set<String> data = new HashSet<>();

        List<TemplateEntry> templates = getTemplates(macAddress);
        if (templates != null) {
            for (int t = 0; t < templates.size(); t++) {
                TemplateEntry template = templates.get(t);
                template.index = t;
                data.add(gson.toJson(template));
            }
            putPrefSet(context, templateKey + macAddress.toUpperCase(), data);
        }
    }

    public static List<TemplateEntry> getTemplates(String macAddress) {
        return templatesByMac.get(macAddress.toUpperCase());
    }

    /**
     * Always replaces the in-memory templates, with an empty list when nothing is stored or
     * parsing throws. The error is logged, whereas the other load methods swallow it silently.
     */
    public static List<TemplateEntry> loadTemplates(Context context, String macAddress) {
        Set<String> templateData = getPrefSet(context, templateKey + macAddress.toUpperCase());
        List<TemplateEntry> templates = new ArrayList<>();
        try {
            if (templateData != null && templateData.size() > 0) {
                deserializeInto(templateData, templates, TemplateEntry.class);
            }
        } catch (Exception e) {
            Log.e("GLOBALMEMBERS", e.getMessage(), e);
        }
        templatesByMac.put(macAddress.toUpperCase(), templates);
        return templates;
    }

    // replaces the in-memory schedules of an outlet; they are not written to preferences here.
    public static void setSchedules(String macAddress, List<cc.tornedex.app.json.JOutletSchedule> scheduleItems) {
        // A null list leaves the existing schedules in place. An empty list clears them, because
        // getOrCreateSchedules empties any existing list.
        if (scheduleItems != null) {
            // Dashes are turned into colons and the mac is upper-cased, so "aa-bb" is stored under
            // "AA:BB".
            List<ScheduleEntry> scheduleList = getOrCreateSchedules(macAddress.replace("-", ":").toUpperCase());
            for (cc.tornedex.app.json.JOutletSchedule item : scheduleItems) {
                ScheduleEntry os = new ScheduleEntry();
                os.loadFrom(item);
                scheduleList.add(os);
            }

        }
    }

    public static void saveSchedules(Context context, String macAddress) {

        Gson gson = new Gson();
        Set<String> data = new HashSet<>();

        // The key is looked up as given, not normalized, so callers must pass the same form the
        // list was stored under, such as outlet.mac.
        List<ScheduleEntry> schedules = getSchedules(macAddress);
        if (schedules != null) {
            for (int s = 0; s < schedules.size(); s++) {
                ScheduleEntry schedule = schedules.get(s);
                schedule.index = s;
                data.add(gson.toJson(schedule));
            }
            putPrefSet(context, scheduleKey + macAddress, data);
        }
    }


    /**
     * Returns an empty list in every case. An existing list is cleared in place rather than
     * replaced, so anyone holding it sees it emptied and then refilled by setSchedules.
     */
    public static List<ScheduleEntry> getOrCreateSchedules(String macAddress) {
        List<ScheduleEntry> result = getSchedules(macAddress);
        if (result == null) {
            result = new ArrayList<>();
            schedulesByMac.put(macAddress, result);
        } else {
            result.clear();
        }
        return result;
    }


    /**
     * Missing or unparsable data yields an empty list, and that list still replaces whatever was
     * in memory under this key.
     */
    public static List<ScheduleEntry> loadSchedules(Context context, String macAddress) {
        Set<String> scheduleData = getPrefSet(context, scheduleKey + macAddress);

        List<ScheduleEntry> schedules = new ArrayList<>();
        try {
            if (scheduleData != null && scheduleData.size() > 0) {
                deserializeInto(scheduleData, schedules, ScheduleEntry.class);
            }
        } catch (Exception e) {
        }
        schedulesByMac.put(macAddress, schedules);

        return schedules;
    }

    /**
     * Uses each outlet.mac as the key, so only schedules stored under those exact strings are
     * saved.
     */
    public static void saveAllSchedules(Context context) {
        for (OutletEntry outlet : outlets) {
            OutletStore.saveSchedules(context, outlet.mac);
        }
    }

    public static void loadAllSchedules(Context context) {
        for (OutletEntry outlet : outlets) {
            OutletStore.loadSchedules(context, outlet.mac);
        }
    }

    public static List<ScheduleEntry> getSchedules(String macAddress) {
        return schedulesByMac.get(macAddress);
    }

    /**
     * Removes the schedules from memory and returns them, or null if there were none. Without
     * saveRemove the stored set remains, and a later loadSchedules brings it back.
     */
    public static List<ScheduleEntry> takeSchedules(Context context, String macAddress, boolean saveRemove) {
        List<ScheduleEntry> result = schedulesByMac.remove(macAddress);
        if (saveRemove) {
            clearSavedSchedules(context, macAddress);
        }
        return result;
    }

    public static void clearSavedSchedules(Context context, String macAddress) {
        removePref(context, scheduleKey + macAddress);
    }

    /**
     * Follows the same rules as setSchedules: null keeps the current insights, and any other list
     * replaces them under the normalized mac.
     */
    public static void setInsights(String macAddress, List<cc.tornedex.app.json.JOutletInsight> insightItems) {
        if (insightItems != null) {
            List<InsightEntry> insightList = getOrCreateInsights(macAddress.replace("-", ":").toUpperCase());
            for (cc.tornedex.app.json.JOutletInsight item : insightItems) {
                InsightEntry os = new InsightEntry();
                os.loadFrom(item);
                insightList.add(os);
            }

        }
    }

    public static void saveInsights(Context context, String macAddress) {

        Gson gson = new Gson();
        Set<String> data = new HashSet<>();

        List<InsightEntry> insights = getInsights(macAddress);
        if (insights != null) {
            for (int s = 0; s < insights.size(); s++) {
                InsightEntry insight = insights.get(s);
                insight.index = s;
                data.add(gson.toJson(insight));
            }
            // Like schedules, the key uses the mac exactly as passed.
            putPrefSet(context, insightKey + macAddress, data);
        }
    }


    public static void saveAllInsights(Context context) {
        for (OutletEntry outlet : outlets) {
            OutletStore.saveInsights(context, outlet.mac);
        }
    }

    public static void loadAllInsights(Context context) {
        for (OutletEntry outlet : outlets) {
            OutletStore.loadInsights(context, outlet.mac);
        }
    }

    /**
     * Like getOrCreateSchedules, this clears an existing list in place, so the result is always
     * empty.
     */
    public static List<InsightEntry> getOrCreateInsights(String macAddress) {
        List<InsightEntry> result = getInsights(macAddress);
        if (result == null) {
            result = new ArrayList<>();
            insightsByMac.put(macAddress, result);
        } else {
            result.clear();
        }
        return result;
    }

    public static List<InsightEntry> getInsights(String macAddress) {
        return insightsByMac.get(macAddress);
    }

    /**
     * Replaces the in-memory insights for this key with the stored ones, or with an empty list
     * when the set is missing or fails to parse.
     */
    public static List<InsightEntry> loadInsights(Context context, String macAddress) {
        Set<String> insightData = getPrefSet(context, insightKey + macAddress);

        List<InsightEntry> insights = new ArrayList<>();
        try {
            if (insightData != null && insightData.size() > 0) {
                deserializeInto(insightData, insights, InsightEntry.class);
            }
        } catch (Exception e) {
        }
        insightsByMac.put(macAddress, insights);

        return insights;
    }


    /**
     * Removes the insights from memory and returns them. With saveRemove, the persisted set is
     * deleted as well.
     */
    public static List<InsightEntry> takeInsights(Context context, String macAddress, boolean saveRemove) {
        List<InsightEntry> result = insightsByMac.remove(macAddress);
        if (saveRemove) {
            clearSavedInsights(context, macAddress);
        }
        return result;
    }

    public static void clearSavedInsights(Context context, String macAddress) {
        removePref(context, insightKey + macAddress);
    }

    /**
     * A string set does not keep its order, so each element carries the index written at save
     * time. Items are placed into an array sized to the element count: indexed items go to their
     * own slot, and items with index -1 fill slots from 0 in reading order. For example, three
     * elements with indices 2, 0 and 1, read in any order, come out as item 0, item 1, item 2.
     * Nothing is added to items until every element has parsed, so an exception leaves items
     * untouched.
     */
    private static <T extends OrderedEntry> void deserializeInto(Set<String> data, List<T> items, Class<T> klass) {
        Gson gson = new Gson();
        Object[] byIndex = new Object[data.size()];
        int idx = 0;
        for (String sh : data) {
            T item = gson.fromJson(sh, klass);
            if (item.index >= 0) {
                // store in array if index is valid
                byIndex[item.index] = item;
            } else {
                // otherwise fill positions counted from the start
                byIndex[idx++] = item;
            }
        }
        for (Object item : byIndex) {
            items.add((T) item);
        }
    }

    /**
     * Saves the outlet list first, then the schedules and insights of every outlet in it; each
     * write goes through apply.
     */
    public static void saveAll(Context context) {
        OutletStore.saveOutlets(context);
        OutletStore.saveAllSchedules(context);
        OutletStore.saveAllInsights(context);
    }

    // do not call this before loadOutlets()
    public static void saveOutlets(Context context) {

        Gson gson = new Gson();
        Set<String> data = new HashSet<>();
        // Rewriting each index to the outlet's current position lets loadOutlets rebuild the same
        // order.
        for (int o = 0; o < outlets.size(); o++) {
            OutletEntry outlet = outlets.get(o);
            outlet.index = o;
            data.add(gson.toJson(outlet));
        }
        putPrefSet(context, outletListKey, data);
    }

    /**
     * Always assigns a new list, so outlets is non-null after this call even when nothing is
     * stored or parsing fails.
     */
    public static void loadOutlets(Context context) {
        Set<String> outletData = getPrefSet(context, outletListKey);

        outlets = new ArrayList<>();
        try {
            if (outletData != null && outletData.size() > 0) {
                deserializeInto(outletData, outlets, OutletEntry.class);
            }
        } catch (Exception e) {
        }

    }

    public static List<OutletEntry> getOutlets() {
        return outlets;
    }

    /**
     * Both sides are normalized to colon-separated upper case, so "aa-bb" matches a stored
     * "AA:BB". The first match is returned. A null or empty mac, or an unloaded list, gives null.
     */
    public static OutletEntry findOutlet(String macAddress) {
        OutletEntry result = null;

        if (AppUtil.isNullOrEmpty(macAddress)) return result;

        String matchMac = macAddress.replace("-", ":").toUpperCase();

        if (outlets != null && outlets.size() > 0) {
            for (OutletEntry outlet : outlets) {
                if (outlet.mac != null && outlet.mac.replace("-", ":").toUpperCase().equals(matchMac)) {
                    result = outlet;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * List.remove compares by identity here, because OutletEntry does not override equals, so pass
     * the instance held by the store, for example one from findOutlet. Without saveList, the
     * change stays in memory only and the persisted outlet list and sets are untouched.
     */
    public static boolean removeOutlet(Context context, OutletEntry outlet, boolean saveList) {
        boolean result = outlets.remove(outlet);
        if (result) {
            schedulesByMac.remove(outlet.mac);
            insightsByMac.remove(outlet.mac);
        }
        if (result && saveList) {
            OutletStore.saveOutlets(context);

            clearSavedSchedules(context, outlet.mac);
            clearSavedInsights(context, outlet.mac);
        }
        return result;
    }

    /**
     * Appends without checking for an outlet with the same mac, and nothing is persisted until
     * saveOutlets runs.
     */
    public static boolean addOutlet(OutletEntry outlet) {
        return outlets.add(outlet);
    }


    public static String getLastException(Context context) {
        return getPref(context, "LastException");
    }

    /**
     * Stored as a plain string in the same preferences file, and replaced on each call.
     */
    public static void saveLastException(Context context, String message) {
        putPref(context, "LastException", message);
    }


    /**
     * Returns null only when outlets has not been loaded. An index out of range throws, as
     * List.get does.
     */
    public static OutletEntry getOutlet(int index) {
        OutletEntry result = null;
        if (outlets != null) {
            result = outlets.get(index);
        }
        return result;
    }

    /**
     * Returns true only when at least one outlet was added. Changed fields on known outlets do not
     * count, and a null or empty list returns false without doing anything. Local outlets that are
     * missing from cloudList are kept.
     */
    public static boolean syncOutlets(List<JOutletExt> cloudList) {
        boolean changes = false;
        if (cloudList != null) {
            if (cloudList.size() > 0) {
                for (JOutletExt cloudOutlet : cloudList) {
                    // check local list for matching cloudOutlet
                    OutletEntry outlet = findOutlet(cloudOutlet.Mac.replace("-", ":").toUpperCase());
                    if (outlet == null) {
                        // insert to store(outlet not found)
                        outlet = new OutletEntry(cloudOutlet.Mac.replace("-", ":").toUpperCase(), cloudOutlet.Name, cloudOutlet.DeviceCategoryId);
                        OutletStore.addOutlet(outlet);
                        changes = true;
                    }
                    // Every cloud outlet, new or known, is merged including its location. Its
                    // schedules and insights are replaced in memory only, and nothing here writes
                    // to preferences.
                    outlet.updateFrom(cloudOutlet, true);
                    // The raw cloud mac is passed on because setSchedules and setInsights
                    // normalize it themselves.
                    OutletStore.setSchedules(cloudOutlet.Mac, cloudOutlet.Schedules);
                    OutletStore.setInsights(cloudOutlet.Mac, cloudOutlet.Insights);
                }
            }
        }
        return changes;
    }

    /**
     * Counts the insights whose updatedDate parses and is not expired for syncMinutes. Insights
     * with a missing or unparsable date are not counted. Dividing by 60000 turns milliseconds into
     * whole minutes, so 90000 ms gives 1. The key is looked up as given.
     */
    public static int countUnmatchedInsights(String macAddress, int syncMinutes) {
        int cnt = 0;
        List<InsightEntry> insights = OutletStore.getInsights(macAddress);
        if (insights != null) {
            for (InsightEntry insight : insights) {
                Date parsedEnd = AppUtil.parseUtcDate(insight.updatedDate);
                if (parsedEnd != null) {
                    UtcCalendar utcNow = new UtcCalendar();

                    boolean expiredEnd = utcNow.isExpired(parsedEnd.getTime() / 60000, syncMinutes);

                    if (!expiredEnd) {
                        cnt++;
                    }

                }
            }
        }
        return cnt;

    }

    /**
     * Uses the same test as countUnmatchedInsights but stops at the first insight that is not
     * expired.
     */
    public static boolean hasUnmatchedInsight(String macAddress, int syncthreshold) {
        boolean result = false;
        List<InsightEntry> insights = OutletStore.getInsights(macAddress);
        if (insights != null) {
            for (InsightEntry insight : insights) {
                Date parsedEnd = AppUtil.parseUtcDate(insight.updatedDate);
                if (parsedEnd != null) {
                    UtcCalendar utcNow = new UtcCalendar();
                    boolean expiredEnd = utcNow.isExpired(parsedEnd.getTime() / 60000, syncthreshold);

                    if (!expiredEnd) {
                        result = true;
                        break;
                    }

                }
            }
        }
        return result;
    }

    public static boolean hasOutlet(String macAddress) {
        return findOutlet(macAddress) != null;
    }

    /**
     * Checks only the in-memory list; insights saved to preferences but not loaded are not seen.
     */
    public static boolean hasInsights(String macAddress) {
        List<InsightEntry> insights = OutletStore.getInsights(macAddress);
        return (insights != null && insights.size() > 0);
    }

    /**
     * Every preference helper opens the private "TorneDex" file. Writes use apply, which updates
     * the in-memory values at once and writes to disk in the background.
     */
    private static void putPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("TorneDex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void putPrefSet(Context context, String key, Set<String> value) {
        SharedPreferences prefs = context.getSharedPreferences("TorneDex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    private static void removePref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("TorneDex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    private static String getPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("TorneDex", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Returns null when the key is absent, and each load method treats that as an empty list.
     */
    private static Set<String> getPrefSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("TorneDex", Context.MODE_PRIVATE);
        return prefs.getStringSet(key, null);
    }


}
