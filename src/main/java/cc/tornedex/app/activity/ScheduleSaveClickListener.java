/*
 * Save handler set in onStart on the schedule dialog's positive button. For a valid range it
 * copies the typed name into the schedule, passes the schedule with true to the callback and
 * dismisses the fragment. Equal start and end times instead show an alert while the edit dialog
 * stays open.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class ScheduleSaveClickListener implements View.OnClickListener {
    final ScheduleEditDialogFragment fragment;

    ScheduleSaveClickListener(ScheduleEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean withError = !fragment.isValidTimeRange(fragment.schedule);
        if (!withError) {
            fragment.schedule.name = fragment.nameEdit.getText().toString();
            if (fragment.callback != null) {
                fragment.callback.onScheduleResult(true, fragment.schedule);
            }
            // close the modal
            fragment.dismiss();
        } else {
            Dialog alert = AppUtil.createDialog(
                    fragment.getActivity(),
                    fragment.getString(R.string.outlet_schedules_alert_check_ttl),
                    fragment.getString(R.string.outlet_schedules_alert_check_msg),
                    fragment.getString(R.string.dialog_btn_ok)
            );
            // The alert cannot be closed by touching outside it, so the user must press its
            // button.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }
}
