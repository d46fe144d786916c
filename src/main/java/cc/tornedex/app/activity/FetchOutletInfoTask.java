/*
 * Fetches the outlet's detailed record from the cloud by MAC on a background thread, then applies
 * it to the settings screen on the UI thread. A record whose Pin equals the fixed value checked
 * below is applied directly. Any other record makes the user enter the pin through requestPin,
 * which carries onDone along. The caller must have acquired the wake lock and shown the progress
 * dialog, because the result handler releases and dismisses both.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WakeLockHelper;
import cc.tornedex.app.util.WebApiClient;

import java.net.HttpURLConnection;

/**
 向雲端取得插座詳細資料
 */
class FetchOutletInfoTask extends AsyncTask<Void, Void, String> {
    final OutletSettingActivity activity;
    final Runnable onDone;

    /**
     * Kept on the task so the UI-thread handler can read the status code of the request made in
     * the background.
     */
    WebApiClient apiClient = new WebApiClient();

    FetchOutletInfoTask(OutletSettingActivity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    protected String fetchOutletInfo(Void... params) {
        String r = null;

        try {
            r = this.apiClient.getOutlet(this.activity.outlet.getMac());
        } catch (Exception ex) {
            AppUtil.reportErrorAsync(this.activity.context, ex);
        }

        return r;
    }

    @Override
    protected void onPostExecute(String response) {
        this.handleOutletInfo(response);
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchOutletInfo(params);
    }

    /**
     處理遠端傳回的插座詳細資料
     */
    private void handleOutletInfo(String response) {
        WakeLockHelper.releaseWakeLock();
        activity.progressDialog.dismiss();

        try {
            // 解析回應封包
            int code = this.apiClient.getResponseCode();
            // A non-200 status or an empty body ends here: no dialog is shown and onDone is not
            // run.
            if (code == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(response)) {
                Gson gson = new Gson();
                JOutletExt o = gson.fromJson(response, JOutletExt.class);

                if (o != null) {
                    // pin code=0000, 不用再次輸入pin code
                    if (o.Pin.equals("0000")) {
                        // 更新插座詳細資料
                        this.activity.applyOutletExt(o);
                        this.activity.updateViews();

                        if (onDone != null) {
                            onDone.run();
                        }
                    } else {
                        // 再次要求輸入pin code, 更新插座詳細資料
                        this.activity.requestPin(o, this.onDone);
                    }

                }
            }
        } catch (Exception ex) {
            this.activity.saveButton.setEnabled(false);

            // 警告訊息
            Dialog dialog = AppUtil.createDialog(this.activity.context, this.activity.getString(R.string.outlet_setting_dialog_ttl_init),
                    this.activity.getString(R.string.outlet_setting_dialog_initchk_err) + activity.getString(R.string.outlet_setting_dialog_ttl_msg),
                    this.activity.getString(R.string.dialog_btn_ok));
            dialog.show();

            AppUtil.reportErrorAsync(this.activity.context, ex);
        }
    }

}
