/*
 * Opens a time picker preset to the schedule's end hour and minute, passing isStart as false and
 * showing the end-time title.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.view.View;

import cc.tornedex.app.R;

class ScheduleEndTimeClickListener implements View.OnClickListener {
    final ScheduleEditDialogFragment fragment;

    ScheduleEndTimeClickListener(ScheduleEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Dialog picker = fragment.createTimePickerDialog(fragment.schedule.endHour, fragment.schedule.endMinute, false);
        picker.setTitle(R.string.outlet_schedules_set_title_end);
        picker.show();
    }
}
