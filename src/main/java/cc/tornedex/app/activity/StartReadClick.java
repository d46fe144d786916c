package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.view.View;

class StartReadClick implements View.OnClickListener {
    final BTReadTest activity;

    /**
     * Starts a read only when neither the read task nor the switch task exists unfinished, so taps
     * during work are ignored.
     */
    @Override
    public void onClick(View v) {
        // Check if there's a background task already running
        if ((activity.syncTask == null || activity.syncTask.getStatus() == AsyncTask.Status.FINISHED) && (activity.toggleTask == null || activity.toggleTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Start a connect, check and read process
            activity.startRead();
        }
    }

    StartReadClick(BTReadTest activity) {
        this.activity = activity;
    }
}
