package cc.tornedex.app.activity;

import android.os.AsyncTask;

/**
 * Connects, then reads watt, volt and switch state; onSuccess runs only when every step succeeds.
 */
class ConnectAndReadTask extends AsyncTask<Void, Integer, Boolean> {
    private Boolean powerOn;
    final BTReadTest activity; final Runnable onSuccess;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Connect to outlet
        if (!activity.btCommand.connect(activity.macAddress))
            return false;

        // Abort the sequence if the task was canceled
        if (isCancelled())
            return false;

        // Read watt and volt
        int[] readings = activity.btCommand.fetchLiveReading();
        // Check the return value
        if (readings == null)
            return false;

        // Keep the readings
        if (readings.length == 2) {
            // Values arrive in tenths, so 125 becomes 12.5; other lengths keep the earlier values.
            activity.watt = readings[0] / 10f;
            activity.volt = readings[1] / 10f;
        }

        // Abort the sequence if the task was canceled
        if (isCancelled())
            return false;

        // Read current state
        powerOn = activity.btCommand.readPowerState();
        // A null state means the read failed; the value is kept in a field for onPostExecute.
        if (powerOn == null)
            return false;

        // Abort the sequence if the task was canceled
        if (isCancelled())
            return false;

        // All success
        return true;
    }

    /**
     * A cancelled task never reaches onPostExecute, so the isCancelled checks only end the work
     * early.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            // Show the values read
            activity.showReadings(activity.watt, activity.volt);
            activity.showSwitchState(powerOn ? 1 : 0);
            activity.updateViews();

            // The refresh below is scheduled after both success and failure.
            if(onSuccess != null) onSuccess.run();
        } else {
            activity.showConnectError();
            activity.stopPolling();
        }

        // Refresh a bit later
        activity.schedulePoll(3500);
    }

    ConnectAndReadTask(BTReadTest activity, Runnable onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }
}
