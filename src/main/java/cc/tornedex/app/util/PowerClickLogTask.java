/*
 * Posts a "PowerClicked" analysis record for one outlet in the background. The MAC passed in by
 * AppUtil.logPowerClicked goes into the request along with the current UTC time and the device's
 * Android ID. The email is added only when OutletStore's settings show a logged-in account. The
 * reply is ignored, and exceptions go to AppUtil.reportError on the worker thread.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import cc.tornedex.app.json.JGenericLoggingReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;

final class PowerClickLogTask extends AsyncTask<Void, Void, Void> {
    final String mac;
    final Context context;

    PowerClickLogTask(String mac, Context context) {
        this.mac = mac;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            WebApiClient api = new WebApiClient();
            JGenericLoggingReq req = new JGenericLoggingReq();
            req.Mac = mac;
            UtcCalendar t = new UtcCalendar();
            req.LogTime = t.toString();
            req.LogType = "PowerClicked";
            req.DeviceId = AppUtil.getDeviceId(context);
            Account acc = OutletStore.getSettings();
            if (acc.loggedIn)
                req.Email = acc.email;
            Gson g = new Gson();
            String jLog = g.toJson(req);
            api.postAnalysisLog(jLog);
        } catch (Exception ex) {
            AppUtil.reportError(context, ex);
        }
        return null;
    }
}
