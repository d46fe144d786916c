/*
 * Initialises a newly added outlet over Bluetooth on a background thread. It connects by MAC,
 * reads the firmware version, sets up the device, sends the configuration with a clock hour for
 * the outlet's offset, and syncs the clock. Each failed step adds text to errorMessage. The result
 * and the callbacks are handled on the UI thread, which releases the wake lock and dismisses the
 * progress dialog that the caller set up.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.os.AsyncTask;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WakeLockHelper;

/**
 * 新增控製板，初始化狀態設定
 */
class InitNewOutletTask extends AsyncTask<Void, Void, Void> {
    final OutletSettingActivity activity;
    final Runnable onSuccess;
    final Runnable onFailure;

    BluetoothDeviceUtil deviceSession = new BluetoothDeviceUtil();
    /**
     * Starts true and is overwritten once the steps finish or the connection fails, so a false
     * result always comes with a message.
     */
    boolean success = true;
    String errorMessage = "";

    InitNewOutletTask(OutletSettingActivity activity, Runnable onSuccess, Runnable onFailure) {
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    /**
     * 連線控製板, 讀取韌體資訊並設定控製板與時間
     */
    protected Void initOutlet(Void... params) {
        if (deviceSession.connect(activity.outlet.mac)) {
            boolean errFirmware = false;
            boolean errSetSwitch = false;
            boolean errSetClock = false;

            // 取得韌體資訊
            int[] vInfo = deviceSession.fetchFirmwareVersion();
            // The version must be exactly two numbers; for example, {1, 5} is stored as firmware
            // "1.5".
            if (vInfo == null || vInfo.length != 2) {
                errFirmware = true;

                // 失敗
                errorMessage = activity.getString(R.string.outlet_setting_progress_error_readfirm);
            } else {
                activity.outlet.firmware = vInfo[0] + "." + vInfo[1];
            }

            // Short pauses separate the device commands: 50, then 100, then 200 ms.
            AppUtil.sleep(50);

            // 設定控製板
            boolean result = deviceSession.setUpDevice();
            if (!result) {
                errSetSwitch = true;

                // 失敗
                errorMessage += activity.getString(R.string.outlet_setting_progress_error_setdevice);
            }

            AppUtil.sleep(100);

            // 設定時間, 失敗只記錄訊息
            UtcCalendar c = AppUtil.createOffsetTime(activity.outlet.timeZoneOffset, 4, 1);
            // A failure here only appends a message and does not change success.
            result = deviceSession.sendDeviceConfigAck(c.getHour(), 0x1E);
            if (!result) {
                // 失敗
                errorMessage += activity.getString(R.string.outlet_setting_progress_error_setdevice);
            }

            AppUtil.sleep(200);

            // 同步時間
            result = deviceSession.syncClockAck();
            if (!result) {
                errSetClock = true;

                // 失敗
                errorMessage += activity.getString(R.string.outlet_setting_progress_error_settime);
            }

            // Example: the firmware read and setup succeed but the clock sync fails, so success is
            // false and errorMessage holds only the time message.
            this.success = !errFirmware && !errSetSwitch && !errSetClock;
        } else {
            this.success = false;
            errorMessage = activity.getString(R.string.outlet_setting_progress_error_noconnect);
        }

        // Runs whether or not the connection succeeded.
        deviceSession.disconnect();

        return null;
    }

    @Override
    protected void onPostExecute(Void response) {
        WakeLockHelper.releaseWakeLock();

        activity.progressDialog.dismiss();

        if (this.success) {
            if (this.onSuccess != null) {
                this.onSuccess.run();
            }
        } else {
            // Failure disables the save button, logs the message, shows it in a dialog and then
            // runs onFailure.
            activity.saveButton.setEnabled(false);

            // 警告訊息
            AppUtil.logAppEvent(activity.context, "ERR_APP", "OutletSettingActivity.asyncInitNewOutlet ERROR", errorMessage);
            Dialog dialog = AppUtil.createDialog(activity.context, activity.getString(R.string.outlet_setting_dialog_ttl_init),
                    errorMessage + activity.getString(R.string.outlet_setting_dialog_ttl_msg), activity.getString(R.string.dialog_btn_ok));
            dialog.show();

            if (this.onFailure != null) {
                this.onFailure.run();
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.initOutlet(params);
    }
}
