package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.view.View;

class ToggleReadClick implements View.OnClickListener {
    final BTReadTest activity;

    /**
     * Toggling needs isReady and no unfinished read or switch task; it requests the opposite of
     * isSwitchOn.
     */
    @Override
    public void onClick(View v) {
        // Check if there's something running in the background
        if(activity.isReady &&
                (activity.readTask == null || activity.readTask.getStatus() == AsyncTask.Status.FINISHED) &&
                (activity.switchTask == null || activity.switchTask.getStatus() == AsyncTask.Status.FINISHED))
            activity.toggleSwitchState(!activity.isSwitchOn);
    }

    ToggleReadClick(BTReadTest activity) {
        this.activity = activity;
    }
}
