package cc.tornedex.app.activity;

import android.view.View;

class PowerOffClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Powers the device off behind a progress dialog; the reply is 6 bytes.
        activity.runWithProgress("Power Off...", 6, new PowerOffTask(this));
    }

    PowerOffClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
