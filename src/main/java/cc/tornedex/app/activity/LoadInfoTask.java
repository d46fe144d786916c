/*
 * Background task that reads the time, firmware version and setting byte from the BTCommandTest's
 * btCommand, pausing 250 ms between reads, then dismisses the progress dialog and writes all three
 * into the activity's text views.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.util.AppUtil;

class LoadInfoTask extends AsyncTask<Void, Integer, Void> {
    String time;
    int[] firmware;
    Byte setting;
    final BTCommandTest activity;

    @Override
    protected Void doInBackground(Void... params) {
        time = activity.btCommand.readTime();
        AppUtil.sleep(250);
        firmware = activity.btCommand.fetchFirmwareVersion();
        AppUtil.sleep(250);
        setting = activity.btCommand.readSetting();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.progressDialog.dismiss();
        // Update UI
        activity.timeText.setText("Time: " + time);
        activity.firmwareText.setText("Firmware: ");
        // A null firmware leaves just the label; a non-null array must hold at least two elements.
        if (firmware != null)
            activity.firmwareText.append(firmware[0] + "." + firmware[1]);
        activity.deviceSettingText.setText("Setting: " + (setting != null ? AppUtil.byteToHex(setting) : ""));
    }

    LoadInfoTask(BTCommandTest activity) {
        this.activity = activity;
    }
}
