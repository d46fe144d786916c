/*
 * Save button handler: it copies the form into the outlet, then saves locally, going through the
 * cloud first when cloud sync is on.
 */
package cc.tornedex.app.activity;

import android.view.View;

/**
 按下儲存按鈕
 */
class SaveOutletClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    SaveOutletClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyInput();

        if (activity.settings.cloudSync) {
            // The local save runs only after a successful upload; on failure nothing is saved.
            activity.asyncSaveCloudOutlet(new SaveLocalRunnable(this), null);
        } else {
            activity.saveOutlet();
        }
    }
}
