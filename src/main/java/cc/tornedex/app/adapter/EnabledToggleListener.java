/*
 * Keeps a schedule's active flag and its grey mask in step with the row's checkbox. Checking hides
 * the mask and sets active; unchecking shows the mask. The adapter's change listener runs after
 * either.
 */
package cc.tornedex.app.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cc.tornedex.app.store.ScheduleEntry;

class EnabledToggleListener implements CompoundButton.OnCheckedChangeListener {

	final ScheduleListAdapter adapter;
	final RelativeLayout mask;
	final ScheduleEntry schedule;

	EnabledToggleListener(ScheduleListAdapter adapter, RelativeLayout mask,
			ScheduleEntry schedule) {
		this.adapter = adapter;
		this.mask = mask;
		this.schedule = schedule;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		mask.setVisibility(checked ? View.GONE : View.VISIBLE);
		schedule.active = checked;
		adapter.notifyChanged();
	}
}
