/*
 * Applies a day-of-week toggle from one schedule row to its ScheduleEntry and reports the change
 * through the adapter's listener, but never lets the last selected day be cleared.
 */
package cc.tornedex.app.adapter;

import android.app.Dialog;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.OnToggleCallback;

class DayToggleListener implements OnToggleCallback {

	final ScheduleListAdapter adapter;
	final ScheduleEntry schedule;

	DayToggleListener(ScheduleListAdapter adapter, ScheduleEntry schedule) {
		this.adapter = adapter;
		this.schedule = schedule;
	}

	@Override
	public void onToggle(View v, int day, boolean selected) {

		if (selected) {
			schedule.addDay(day);
			adapter.notifyChanged();
		} else {

			// at least one day has to stay selected
			if (schedule.daysOfWeek.size() <= 1) {

				// The view has already turned the day off, so it is set back to selected and a
				// dialog explains why; the entry is left unchanged.
				v.setSelected(true);

				Dialog dlg = AppUtil
						.createDialog(
								adapter.context,
								adapter.context
										.getString(R.string.outlet_schedules_alert_repeat_ttl),
								adapter.context
										.getString(R.string.outlet_schedules_alert_repeat_msg),
								adapter.context.getString(R.string.dialog_btn_ok));

				dlg.show();

			} else {

				schedule.removeDay(day);
				adapter.notifyChanged();
			}
		}
	}
}
