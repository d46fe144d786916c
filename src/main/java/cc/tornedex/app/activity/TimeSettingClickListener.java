package cc.tornedex.app.activity;

import android.view.View;

class TimeSettingClickListener implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Sets the device clock behind a progress dialog; the reply is a 6-byte ack.
        activity.runWithProgress("設定時間...", 6, new TimeSettingTask(this));
    }

    TimeSettingClickListener(BTCommandTest activity) {
        this.activity = activity;
    }
}
