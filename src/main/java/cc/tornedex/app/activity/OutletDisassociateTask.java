/*
 * Runs once on a pool thread after an outlet is removed. It builds a JOutletDisassociation body
 * with this device's id, serializes it with Gson and posts it for the outlet's MAC. Nothing is
 * returned to the UI.
 */
package cc.tornedex.app.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import cc.tornedex.app.json.JOutletDisassociation;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WebApiClient;

/**
 * Tells the cloud that this device (and the signed-in user) no longer uses the removed outlet.
 */
class OutletDisassociateTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final String mac;

    OutletDisassociateTask(Context context, String mac) {
        this.context = context;
        this.mac = mac;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            WebApiClient api = new WebApiClient();
            JOutletDisassociation req = new JOutletDisassociation();
            req.DeviceId = AppUtil.getDeviceId(context);
            Account acc = OutletStore.getSettings();
            // A logged-out account sends only the device id.
            if (acc.loggedIn)
                req.Email = acc.email;
            api.disassociateOutlet(mac, new Gson().toJson(req));
        } catch (Exception ex) {
            // Any failure is reported and swallowed; the outlet stays removed locally, since
            // removeOutlet dropped it before starting this task.
            AppUtil.reportError(context, ex);
        }
        return null;
    }
}
