/*
 * Power button handler for the outlet fragment. In real-time mode it flips the power state and
 * logs the click with the outlet MAC.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.view.View;

import cc.tornedex.app.util.AppUtil;

class PowerButtonClickListener implements View.OnClickListener {
    final OutletFragment fragment;

    PowerButtonClickListener(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.realTimeMode) {
            // The toggle starts only when both the current and the pending task are null or
            // finished, so it never begins while either tracked task is still active.
            if ((fragment.currentTask == null || fragment.currentTask.getStatus() == AsyncTask.Status.FINISHED) &&
                    (fragment.pendingTask == null || fragment.pendingTask.getStatus() == AsyncTask.Status.FINISHED)) {
                fragment.togglePower(!fragment.powerOn);
                AppUtil.logPowerClicked(fragment.getActivity(), fragment.outlet.mac);
            }
        }
    }
}
