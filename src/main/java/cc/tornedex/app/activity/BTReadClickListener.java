package cc.tornedex.app.activity;

import android.view.View;

class BTReadClickListener implements View.OnClickListener {
    final BTCommandTest commandTest;

    BTReadClickListener(BTCommandTest commandTest) {
        this.commandTest = commandTest;
    }

    @Override
    public void onClick(View view) {
        String process = "讀取時間...";
        // Passes a progress label and the numeric command to runWithProgress, with a ConnectRunnable
        // bound to this listener.
        commandTest.runWithProgress(process, 13, new ConnectRunnable(this));
    }
}
