/*
 * Time-set callback for the schedule editor: isStart chooses whether the picked hour and minute
 * update the start or the end time views and fields of the fragment's schedule.
 */
package cc.tornedex.app.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import cc.tornedex.app.adapter.ScheduleListAdapter;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    final ScheduleEditDialogFragment fragment; final boolean isStart;

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        if(isStart) {
            // The text is formatted before the schedule fields change; hour is on the 0 to 23
            // scale that TimePickerDialog reports.
            ScheduleListAdapter.formatTime(fragment.startTimeText, fragment.startAmPmText, hour, minute);
            fragment.schedule.startHour = hour;
            fragment.schedule.startMinute = minute;
        } else {
            ScheduleListAdapter.formatTime(fragment.endTimeText, fragment.endAmPmText, hour, minute);
            fragment.schedule.endHour = hour;
            fragment.schedule.endMinute = minute;
        }
    }

    TimePickerListener(ScheduleEditDialogFragment fragment, boolean isStart) {
        this.fragment = fragment;
        this.isStart = isStart;
    }
}
