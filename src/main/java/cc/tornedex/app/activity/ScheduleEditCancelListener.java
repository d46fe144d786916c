/*
 * Cancel button of the schedule edit dialog. It passes false and a null schedule to the fragment's
 * callback, if one is set, and then dismisses the dialog.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class ScheduleEditCancelListener implements DialogInterface.OnClickListener {
    final ScheduleEditDialogFragment fragment;

    ScheduleEditCancelListener(ScheduleEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.callback != null) {
            fragment.callback.onScheduleResult(false, null);
        }
        dialog.dismiss();
    }
}
