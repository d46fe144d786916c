/*
 * Handles the add-type dialog: row 0 opens the template list and every other row starts a blank
 * schedule.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class ScheduleTypeDialogListener implements DialogInterface.OnClickListener {
    final ScheduleListFragment fragment;

    ScheduleTypeDialogListener(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes this dialog before the next one opens.
        dialog.dismiss();
        if (which == 0)
            fragment.showTemplateDialog();
        else
            fragment.addNewSchedule();
    }
}
