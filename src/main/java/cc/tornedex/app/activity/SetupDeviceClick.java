package cc.tornedex.app.activity;

import android.view.View;

class SetupDeviceClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Runs device setup behind a progress dialog; the reply is 6 bytes.
        activity.runWithProgress("設定裝置...", 6, new SetupDeviceTask(this));
    }

    SetupDeviceClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
