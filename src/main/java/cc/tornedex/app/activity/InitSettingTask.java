package cc.tornedex.app.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WakeLockHelper;

class InitSettingTask extends AsyncTask<Void, Integer, Void> {
    boolean success = true;
    String message = "";
    final BTReadTest activity;

    @Override
    protected Void doInBackground(Void... params) {

        // A failed connect returns at once with the no-connection message; nothing else runs.
        if (!activity.btCommand.connect(activity.macAddress)) {
            // Could not connect
            success = false;
            message = activity.getString(R.string.outlet_setting_progress_error_noconnect);

            return null;
        }

        // success is reassigned here, then ANDed below so a time-sync failure keeps an earlier
        // init failure.
        success = activity.btCommand.setUpDevice();
        if (!success)
            message += "初始化設定有錯誤。";

        // Waits 200 ms between initialising settings and syncing the time.
        AppUtil.sleep(200);
        // The clock is set even when initialisation failed; only its own failure adds the time
        // message.
        boolean timeSet = activity.btCommand.syncClockAck();
        success = timeSet && success;
        if (!timeSet)
            message += "設定時間有錯誤。";

        // Returning null is appropriate because onPostExecute does not need the result
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Allow the screen to turn off
        WakeLockHelper.releaseWakeLock();

        // The progress dialog closes on every outcome; a failure shows the collected messages,
        // success a toast.
        activity.progressDialog.dismiss();

        if (!success) {
            // Show message
            Dialog dialog = AppUtil.createDialog(activity, "初始化結果", message, activity.getString(R.string.dialog_btn_ok));
            dialog.show();
        } else {
            Toast.makeText(activity.getApplication(), "初始化設定成功！", Toast.LENGTH_LONG).show();
        }

        // Refresh a bit later
        activity.schedulePoll(2500);
    }

    InitSettingTask(BTReadTest activity) {
        this.activity = activity;
    }
}
