package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.view.View;

class ToggleReadClick implements View.OnClickListener {
    final BTReadTest activity;

    /**
     * Toggling needs realTimeShown and no unfinished read or switch task; it requests the opposite
     * of powerOn.
     */
    @Override
    public void onClick(View v) {
        // Check if there's something running in the background
        if(activity.realTimeShown &&
                (activity.syncTask == null || activity.syncTask.getStatus() == AsyncTask.Status.FINISHED) &&
                (activity.toggleTask == null || activity.toggleTask.getStatus() == AsyncTask.Status.FINISHED))
            activity.togglePower(!activity.powerOn);
    }

    ToggleReadClick(BTReadTest activity) {
        this.activity = activity;
    }
}
