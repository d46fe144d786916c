/*
 * Posts a "WebViewShared" analysis record in the background for AppUtil.logWebViewShared. The
 * request carries the outlet MAC, the caller's dataType, the current UTC time and the device's
 * Android ID. The account email is included only when OutletStore's settings report a logged-in
 * user. Gson serialises the request, the server's reply is not checked, and exceptions go to
 * AppUtil.reportError on the worker thread.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import cc.tornedex.app.json.JGenericLoggingReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;

final class WebViewShareLogTask extends AsyncTask<Void, Void, Void> {
    final String mac;
    final Context context;
    final String dataType;

    WebViewShareLogTask(String mac, Context context, String dataType) {
        this.mac = mac;
        this.context = context;
        this.dataType = dataType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            WebApiClient api = new WebApiClient();
            JGenericLoggingReq req = new JGenericLoggingReq();
            req.Mac = mac;
            UtcCalendar t = new UtcCalendar();
            req.LogTime = t.toString();
            req.LogType = "WebViewShared";
            req.DeviceId = AppUtil.getDeviceId(context);
            req.DataType = dataType;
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
