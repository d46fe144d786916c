/*
 * Uploads the outlet being set up to the cloud on a background thread and reports the result on
 * the UI thread. The request holds the outlet, a device record from AppUtil.buildDevice and, when
 * an account is logged in, its email and user, serialised with Gson. Success runs onSuccess. Any
 * failure logs an event, shows the client's error message with a network hint and runs onFailure.
 * The caller must have acquired the wake lock and shown the progress dialog, which the handler
 * releases.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WakeLockHelper;
import cc.tornedex.app.util.WebApiClient;

import java.net.HttpURLConnection;

/**
 上傳雲端, 新增插座
 */
class PostOutletTask extends AsyncTask<Void, Void, String> {
    final OutletSettingActivity activity;
    final Runnable onSuccess;
    final Runnable onFailure;

    /**
     * Shared between the background request and the UI-thread handler, which reads its status code
     * and error text.
     */
    WebApiClient apiClient = new WebApiClient();

    PostOutletTask(OutletSettingActivity activity, Runnable onSuccess, Runnable onFailure) {
        this.activity = activity;

        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    protected String postOutlet(Void... params) {
        String r;

        try {
            JOutletReq reqOutlet = new JOutletReq();
            reqOutlet.Outlet = this.activity.outlet.toJOutlet();
            reqOutlet.UserDevice = AppUtil.buildDevice(this.activity.context);

            Account account = OutletStore.getSettings();
            // Without a login, the user fields stay unset in the request.
            if (account.loggedIn) {
                reqOutlet.UserEmail = account.email;
                reqOutlet.User = AppUtil.buildUser(account);
            }
            // 延遲建立
            Thread.sleep(800);

            Gson gson = new Gson();
            String body = gson.toJson(reqOutlet);

            r = this.apiClient.postOutlet(body);
        } catch (Exception ex) {
            AppUtil.reportErrorAsync(this.activity.context, ex);
            // The empty result makes the handler treat the post as failed.
            r = "";
        }

        return r;
    }

    @Override
    protected void onPostExecute(String response) {
        this.handlePostResult(response);
    }

    @Override
    protected String doInBackground(Void... params) {
        return postOutlet(params);
    }

    /**
     處理遠端是否新增成功
     */
    private void handlePostResult(String response) {
        WakeLockHelper.releaseWakeLock();
        this.activity.progressDialog.dismiss();

        Log.d("webApi.postOutlet Result: ", response);

        // 解析回應封包
        boolean postOk = this.apiClient.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(response);

        if (postOk) {
            if (this.onSuccess != null) {
                this.onSuccess.run();
            }
        } else {
            String errMsg = this.apiClient.getErrorMessage();

            // 警告訊息
            AppUtil.logAppEvent(this.activity.context, "ERR_APP", "OutletSettingActivity.asyncSaveCloudOutlet ERROR", errMsg);
            Dialog dialog = AppUtil.createDialog(this.activity.context, this.activity.getString(R.string.dialog_ttl_sync_cloud_result),
                    errMsg + "\n\n" + this.activity.getString(R.string.dialog_msg_check_network),
                    this.activity.getString(R.string.dialog_btn_ok));
            dialog.show();

            if (this.onFailure != null) {
                this.onFailure.run();
            }
        }
    }
}
