/*
 * Bluetooth connect task for the command-test activity. After the base class tries to connect, the
 * result is handled on the UI thread. On success it starts a background read of the reply and runs
 * the caller's follow-up. On failure it dismisses the progress dialog and shows a toast with the
 * MAC address. The read task is stored in the activity's readTask field, so the activity holds the
 * running reader.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import cc.tornedex.app.util.BluetoothConnectTask;
import cc.tornedex.app.util.BluetoothDeviceUtil;

class BTConnectTask extends BluetoothConnectTask {
    final BTCommandTest activity;
    final int responseLength;
    final String message;
    final Runnable onSuccess;

    BTConnectTask(BTCommandTest activity, BluetoothDeviceUtil device, int responseLength, String message, Runnable onSuccess) {
        super(device);
        this.activity = activity;
        this.responseLength = responseLength;
        this.message = message;
        this.onSuccess = onSuccess;
    }

    /**
     * Runs on the UI thread after the connect attempt. On success it starts reading a reply of
     * responseLength bytes before running onSuccess.
     */
    protected void handleResult(Boolean result) {
        if (result) {
            try {
                // Waits 200 ms after the connect succeeds before the reply read begins.
                Thread.sleep(200);
            } catch (Exception e) { }
            activity.readTask = new ResponseReadTask(this, activity.btCommand.inputStream);
            // THREAD_POOL_EXECUTOR lets this read run in parallel with other AsyncTasks instead of
            // queuing on the serial executor; responseLength is handed to the read task as its
            // parameter.
            activity.readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseLength);

            // The dialog stays open and only its text changes, because the command is still in
            // progress.
            activity.progressDialog.setMessage(message);
            try {
                onSuccess.run();
            } catch (Exception e) { }
        } else {
            activity.progressDialog.dismiss();
            Toast.makeText(activity.getApplicationContext(), "連線失敗：" + activity.macAddress, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
