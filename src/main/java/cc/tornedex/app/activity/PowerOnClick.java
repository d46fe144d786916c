package cc.tornedex.app.activity;

import android.view.View;

class PowerOnClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Powers the device on behind a progress dialog; the reply is 6 bytes.
        activity.runWithProgress("Power On...", 6, new PowerOnTask(this));
    }

    PowerOnClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
