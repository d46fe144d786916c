/*
 * Opens a time picker preset to the schedule's start hour and minute, passing isStart as true and
 * showing the start-time title.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.view.View;

import cc.tornedex.app.R;

class ScheduleStartTimeClickListener implements View.OnClickListener {
    final ScheduleEditDialogFragment fragment;

    ScheduleStartTimeClickListener(ScheduleEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Dialog picker = fragment.createTimePickerDialog(fragment.schedule.startHour, fragment.schedule.startMinute, true);
        picker.setTitle(R.string.outlet_schedules_set_title_start);
        picker.show();
    }
}
