/*
 * Background task that sends switchOn or switchOff according to isOn, then shows the resulting
 * switch state.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

class ToggleStateTask extends AsyncTask<Void, Integer, Boolean> {
    final BTReadTest activity; final boolean isOn;

    @Override
    protected Boolean doInBackground(Void... params) {
        return isOn ? activity.btCommand.switchOn() : activity.btCommand.switchOff();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On failure the opposite state is shown: asking for on and failing shows 0, and asking
        // for off and failing shows 1.
        if(isOn)
            activity.showSwitchState(!result ? 0 : 1);
        else
            activity.showSwitchState(!result ? 1 : 0);
    }

    ToggleStateTask(BTReadTest activity, boolean isOn) {
        this.activity = activity;
        this.isOn = isOn;
    }
}
