/*
 * Empty button handler. The schedule dialog uses it for its save button, whose real handler is set
 * in onStart.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class ScheduleEditNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
