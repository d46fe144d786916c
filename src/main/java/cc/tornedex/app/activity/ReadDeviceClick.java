package cc.tornedex.app.activity;

import android.view.View;

class ReadDeviceClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Reads the device behind a progress dialog; the reply is 6 bytes.
        activity.runWithProgress("讀取裝置...", 6, new ReadDeviceTask(this));
    }

    ReadDeviceClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
