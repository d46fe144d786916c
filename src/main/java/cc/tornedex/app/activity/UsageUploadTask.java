/*
 * Reads week, hour and minute usage data from the outlet through the device controller and uploads
 * each set to the cloud, reporting every step in the progress dialog. The three stages run in
 * order with a 3-second pause between them, and a cancel stops before the next stage. On the UI
 * thread it releases the wake lock, shows a result dialog, disconnects only on failure and
 * schedules a fast refresh.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.R;
import cc.tornedex.app.store.Payload;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.CloudSyncUtil;
import cc.tornedex.app.util.WakeLockHelper;

class UsageUploadTask extends AsyncTask<Void, String, Void> {
    final OutletFragment fragment;
    CloudSyncUtil uploader;
    String errorMessage;
    boolean success;

    UsageUploadTask(OutletFragment fragment) {
        this.fragment = fragment;
        this.uploader = new CloudSyncUtil(fragment.activity);
        this.errorMessage = "";
        // Starts true and is ANDed with each upload result, so a single failed read or upload
        // marks the whole run failed.
        this.success = true;
    }

    protected Void uploadUsage(Void... params) {
        if (fragment.deviceController.connect(fragment.outlet.mac)) {
            String deviceId = AppUtil.getDeviceId(fragment.activity);
            // Each message is delivered to onProgressUpdate on the UI thread.
            publishProgress("讀取【週】用量資料......");
            Payload payload = fragment.deviceController.fetchWeekData();
            if (payload != null) {
                publishProgress("上傳【週】用量資料......");
                boolean uploadOk = uploader.uploadUsage(CloudSyncUtil.unitWeeks, payload, fragment.outlet, deviceId);
                success = success && uploadOk;
            } else {
                // Only read and connect failures set a message, and a later one overwrites an
                // earlier one; a failed upload alone leaves it empty, so the dialog shows just the
                // closing line.
                errorMessage = "【週】用量資料讀取有誤，";
                success = false;
            }
            if (!isCancelled()) {
                // A fixed 3-second pause before the next device read.
                AppUtil.sleep(3000);
                publishProgress("讀取【時】用量資料......");
                payload = fragment.deviceController.fetchHourData();
                if (payload != null) {
                    publishProgress("上傳【時】用量資料......");
                    boolean uploadOk = uploader.uploadUsage(CloudSyncUtil.unitHours, payload, fragment.outlet, deviceId);
                    success = success && uploadOk;
                } else {
                    errorMessage = "【時】用量資料讀取有誤，";
                    success = false;
                }

                if (!isCancelled()) {
                    AppUtil.sleep(3000);
                    publishProgress("讀取【分】用量資料......");
                    payload = fragment.deviceController.fetchMinuteData();
                    if (payload != null) {
                        publishProgress("上傳【分】用量資料......");
                        boolean uploadOk = uploader.uploadUsage(CloudSyncUtil.unitMinutes, payload, fragment.outlet, deviceId);
                        success = success && uploadOk;
                    } else {
                        errorMessage = "【分】用量資料讀取有誤，";
                        success = false;
                    }
                }
            }
        } else {
            // Without a connection no stage runs, and the run fails with this message.
            errorMessage = "插座連線不到。";
            success = false;
        }
        return null;
    }

    protected void showResult(Void result) {
        WakeLockHelper.releaseWakeLock();
        if (success) {
            AppUtil.createDialog(fragment.activity, "用量上傳結果", "上傳成功。", fragment.getString(R.string.dialog_btn_ok)).show();
        } else {
            AppUtil.createDialog(fragment.activity, "用量上傳結果", errorMessage + "\n\n上傳未成功。", fragment.getString(R.string.dialog_btn_ok)).show();
            // Only a failed run disconnects; a successful one leaves the connection open.
            fragment.deviceController.disconnect();
        }
        fragment.progressDialog.dismiss();
        // A fast refresh is scheduled on both outcomes.
        fragment.scheduleRefresh(fragment.fastRefreshDelay);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return uploadUsage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Shows only the first value; each publishProgress call above passes exactly one message.
        fragment.progressDialog.setMessage(values[0]);
    }
}
