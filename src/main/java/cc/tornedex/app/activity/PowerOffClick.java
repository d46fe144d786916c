package cc.tornedex.app.activity;

import android.view.View;

class PowerOffClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Powers the device off behind a progress dialog, passing 6 like the other buttons.
        activity.runWithProgress("Power Off...", 6, new PowerOffTask(this));
    }

    PowerOffClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
