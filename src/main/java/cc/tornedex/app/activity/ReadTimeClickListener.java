package cc.tornedex.app.activity;

import android.view.View;

class ReadTimeClickListener implements View.OnClickListener {
    final BTCommandTest commandTest;

    ReadTimeClickListener(BTCommandTest commandTest) {
        this.commandTest = commandTest;
    }

    @Override
    public void onClick(View view) {
        // Reads the device clock behind a progress dialog; the reply is 13 bytes.
        commandTest.runWithProgress("讀取時間...", 13, new ReadTimeTask(this));
    }
}
