/*
 * Runs on a pool thread during login. The body is a JUserReq built from MainLogin.userInfo and
 * OutletStore, serialized with Gson and posted through one WebApiClient. The task keeps that
 * client so onPostExecute can read its error message. afterSync runs on the main thread whatever
 * the outcome, so the login flow goes on after a failure too.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import cc.tornedex.app.json.JUserReq;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WebApiClient;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Sends the user, the Facebook account, this phone and the MACs of all stored outlets to the
 * cloud, then goes on; a refused request is shown as a toast.
 */
class PostUserTask extends AsyncTask<Void, Void, Boolean> {
    final MainLogin activity;
    final Runnable afterSync;
    final WebApiClient api = new WebApiClient();

    PostUserTask(MainLogin activity, Runnable afterSync) {
        this.activity = activity;
        this.afterSync = afterSync;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JUserReq req = new JUserReq();
            req.User = AppUtil.buildUser(activity.userInfo);
            req.Social = AppUtil.buildSocial(activity.userInfo);
            req.UserDevice = AppUtil.buildDevice(activity);
            req.OutletMacAddressList = new ArrayList<>();
            // The stored list is iterated directly, so every stored outlet's MAC is sent; a null
            // list would throw here and be caught below.
            for (OutletEntry outlet : OutletStore.getOutlets()) {
                req.OutletMacAddressList.add(outlet.getMac());
            }
            api.postUser(new Gson().toJson(req));
        } catch (Exception ex) {
            AppUtil.reportError(activity, ex);
        }
        // Only HTTP 200 counts as success; any other response code leads to the toast.
        return api.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            Toast.makeText(activity, api.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        afterSync.run();
    }
}
