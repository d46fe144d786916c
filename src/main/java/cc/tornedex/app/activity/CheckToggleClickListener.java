package cc.tornedex.app.activity;

import android.view.View;

/**
 * Flips cloudSyncCheck from whichever view this listener is attached to.
 */
class CheckToggleClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    CheckToggleClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cloudSyncCheck.setChecked(!activity.cloudSyncCheck.isChecked());
    }
}
