/*
 * Syncs outlet data with a web API through WebApiClient. syncSchedules downloads the schedule
 * templates for one MAC into OutletStore and saves them, and uploadUsage posts a Payload's watt
 * and voltage series as JSON. Each returns true only when the client reports HTTP 200 after its
 * call; exceptions go to logError and give false.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.util.Log;

import cc.tornedex.app.json.JOutletUsageRawReq;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.Payload;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

public class CloudSyncUtil {

    private String tag = "CloudSyncUtil";

    private WebApiClient web = null;
    private Context context = null;

    public CloudSyncUtil(Context context) {
        this.context = context;
        this.web = new WebApiClient();
    }

    private void logError(Exception ex) {
        // Sends the full stack trace text to AppUtil.sendAppLog under the ERR_WEB_UTIL label,
        // together with the app version name.
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        AppUtil.sendAppLog(this.context, "ERR_WEB_UTIL", AppUtil.getAppVersionName(this.context), writer.toString());
    }

    /**
     * Same strings as BluetoothDeviceUtil's time units; uploadUsage compares timeScale against
     * them.
     */
    public static String unitMinutes = "MINUTES";
    public static String unitHours = "HOURS";
    public static String unitWeeks = "WEEKS";

    public boolean syncSchedules(String mac) {
        try {
            String result = this.web.getScheduleTemplates(mac);
            // A 200 with an empty body counts as failure, and nothing is stored.
            if (this.web.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(result)) {
                // ScheduleTemplateListType gives Gson the generic List<JScheduleTemplateItem>
                // type, so the JSON array is read as that list.
                Type listType = new ScheduleTemplateListType().getType();
                OutletStore.setTemplates(mac,new com.google.gson.Gson().fromJson(result, listType));
                OutletStore.saveTemplates(this.context, mac);

                return true;
            }
        } catch (Exception ex) {
            logError(ex);
        }

        return false;
    }

    public boolean uploadUsage(String timeScale, Payload payload, OutletEntry outlet, String phoneId) {
        try {
            if (payload == null) {
                return false;
            }

            JOutletUsageRawReq usageData = new JOutletUsageRawReq();
            // The MAC is uppercased and colons become dashes, the reverse of the change
            // BluetoothDeviceUtil.connectWithRetry makes.
            usageData.Mac = outlet.mac.toUpperCase().replace(':', '-');
            usageData.MarkerTime = payload.MarkerTime;
            usageData.PhoneId = phoneId;
            // All six series start empty and only the pair matching timeScale is filled, so an
            // unrecognised timeScale posts all six empty.
            usageData.MinuteWatt = "";
            usageData.MinuteVoltage = "";
            usageData.HourWatt = "";
            usageData.HourVoltage = "";
            usageData.WeekWatt = "";
            usageData.WeekVoltage = "";

            if (timeScale.equals(unitMinutes)) {
                usageData.MinuteWatt = payload.Watts;
                usageData.MinuteVoltage = payload.Voltages;
            } else  if (timeScale.equals(unitHours)) {
                usageData.HourWatt = payload.Watts;
                usageData.HourVoltage = payload.Voltages;
            } else  if (timeScale.equals(unitWeeks)) {
                usageData.WeekWatt = payload.Watts;
                usageData.WeekVoltage = payload.Voltages;
            }

            String strJson = new com.google.gson.Gson().toJson(usageData);
            String result = this.web.postOutletUsage(strJson);
            boolean ok = this.web.getResponseCode() == HttpURLConnection.HTTP_OK;
            Log.d(tag, "Upload OK? " + ok + ". Result: " + result);

            return ok;
        } catch (Exception ex) {
            logError(ex);
        }
        return false;
    }
}
