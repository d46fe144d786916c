package cc.tornedex.app.activity;

import android.os.AsyncTask;

/**
 * Switches the outlet on or off. On failure the power icon falls back to the state before the
 * request; either way polling resumes while the page is visible.
 */
class PowerToggleTask extends AsyncTask<Void, Void, Boolean> {
    final OutletFragment fragment;
    final boolean isOn;

    PowerToggleTask(OutletFragment fragment, boolean isOn) {
        this.fragment = fragment;
        this.isOn = isOn;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!fragment.deviceController.connect(fragment.outlet.mac))
            return false;
        return isOn ? fragment.deviceController.switchOn() : fragment.deviceController.switchOff();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (isOn)
            fragment.setPowerState(!result ? 0 : 1);
        else
            fragment.setPowerState(!result ? 1 : 0);
        if (fragment.visibleToUser)
            fragment.scheduleRefresh(fragment.fastRefreshDelay);
    }
}
