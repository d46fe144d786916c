/*
 * Click handler that disconnects the BTReadTest's btCommand; it does not cancel running tasks or
 * polling itself.
 */
package cc.tornedex.app.activity;

import android.view.View;

class StopReadClick implements View.OnClickListener {
    final BTReadTest activity;

    @Override
    public void onClick(View v) {
        // Stop the whole BT activity
        activity.btCommand.disconnect();
    }

    StopReadClick(BTReadTest activity) {
        this.activity = activity;
    }
}
