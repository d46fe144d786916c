/*
 * Toggle callback for the repeat-day buttons of a schedule editor: turning a day on adds it to the
 * schedule, and turning it off removes it unless it is the schedule's only day.
 */
package cc.tornedex.app.activity;

import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.OnToggleCallback;

class RepeatDayListener implements OnToggleCallback {
    final ScheduleEditDialogFragment fragment; final ScheduleEntry schedule;

    @Override
    public void onToggle(View v, int dayOfWeek, boolean state) {
        if (state)
            schedule.addDay(dayOfWeek);
        else {
            // At least one day must stay; otherwise the view is forced back to selected and an
            // alert explains why.
            if(schedule.daysOfWeek.size() > 1)
                schedule.removeDay(dayOfWeek);
            else {
                v.setSelected(true);
                AppUtil.createDialog(fragment.getActivity(), fragment.getString(R.string.outlet_schedules_alert_repeat_ttl), fragment.getString(R.string.outlet_schedules_alert_repeat_msg), fragment.getString(R.string.dialog_btn_ok)).show();
            }
        }
    }

    RepeatDayListener(ScheduleEditDialogFragment fragment, ScheduleEntry schedule) {
        this.fragment = fragment;
        this.schedule = schedule;
    }
}
