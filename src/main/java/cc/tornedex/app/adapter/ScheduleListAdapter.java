/*
 * Binds one list of schedules to editable rows: a name, start and end times in 12- or 24-hour
 * form, seven day toggles, an enabled checkbox with its mask, and a delete button. Edits go
 * straight into the ScheduleEntry objects of the constructor's list through DayToggleListener,
 * EnabledToggleListener and ScheduleRemover, and each of these then calls notifyChanged so the
 * owner can react. Listeners are created anew on each bind, so a recycled row never acts on the
 * schedule it showed before.
 */
package cc.tornedex.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.DayOfWeekTextView;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	final Context context;
	/**
	 * Kept by reference and changed in place by ScheduleRemover; null gives an empty list.
	 */
	List<ScheduleEntry> schedules = null;

	/**
	 * Optional; runs after each edit made through a row. notifyDataSetChanged alone does not run
	 * it.
	 */
	private Runnable onChangedListener;

	public ScheduleListAdapter(Context context, List<ScheduleEntry> schedules) {
		super();
		this.context = context;
		this.schedules = schedules;
	}

	/**
	 * Builds the confirm dialog but does not show it; confirming runs a ScheduleRemover for this
	 * position.
	 */
	Dialog showDeleteDialog(final int position) {

		String title = context
				.getString(R.string.outlet_schedules_alert_delete_ttl);
		String msg = context
				.getString(R.string.outlet_schedules_alert_delete_msg);
		String confirmText = context.getString(R.string.dialog_btn_confirm);
		String cancelText = context.getString(R.string.dialog_btn_cancel);

		Runnable onConfirm = new ScheduleRemover(this, position);

		return AppUtil.createDialog(context, title, msg, confirmText, cancelText, onConfirm,
				null);
	}

	final void notifyChanged() {

		if (onChangedListener != null) {
			onChangedListener.run();
		}
	}

	private void bindDeleteButton(View v, int position) {

		ImageView imgDelSchedule = (ImageView) v
				.findViewById(R.id.imgDelSchedule);
		imgDelSchedule.setOnClickListener(new DeleteClickListener(this, position));
	}

	private void bindTimes(View v, ScheduleEntry schedule) {

		TextView txtStartTime = (TextView) v.findViewById(R.id.txtStartTime);
		TextView txtStartAP = (TextView) v.findViewById(R.id.txtStartAP);
		TextView txtEndTime = (TextView) v.findViewById(R.id.txtEndTime);
		TextView txtEndAP = (TextView) v.findViewById(R.id.txtEndAP);

		formatTime(txtStartTime, txtStartAP, schedule.startHour,
				schedule.startMinute);
		formatTime(txtEndTime, txtEndAP, schedule.endHour, schedule.endMinute);
	}

	/**
	 * Writes hour:minute into tv and AM/PM into ap, following the 24-hour setting. In 12-hour
	 * form, hour 0 gives 12 AM, 13:05 gives 01:05 PM and 12:30 gives 12:30 PM; in 24-hour form,
	 * 13:05 stays 13:05 and ap is hidden.
	 */
	public static void formatTime(TextView tv, TextView ap, int hour, int minute) {
		
		if(OutletStore.getSettings().is24Hour) {
			
			tv.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
			ap.setVisibility(View.GONE);
			
		} else {
			
			int hour12 = hour % 12;
			tv.setText(String.format("%02d", (hour12 == 0 ? 12 : hour12)) + ":"
					+ String.format("%02d", minute));
			ap.setText(hour < 12 ? "AM" : "PM");
		}
	}

	private void bindDays(View v, ScheduleEntry schedule) {

		DayOfWeekTextView txtSun = (DayOfWeekTextView) v.findViewById(R.id.txtSun);
		DayOfWeekTextView txtMon = (DayOfWeekTextView) v.findViewById(R.id.txtMon);
		DayOfWeekTextView txtTue = (DayOfWeekTextView) v.findViewById(R.id.txtTue);
		DayOfWeekTextView txtWed = (DayOfWeekTextView) v.findViewById(R.id.txtWed);
		DayOfWeekTextView txtThu = (DayOfWeekTextView) v.findViewById(R.id.txtThu);
		DayOfWeekTextView txtFri = (DayOfWeekTextView) v.findViewById(R.id.txtFri);
		DayOfWeekTextView txtSat = (DayOfWeekTextView) v.findViewById(R.id.txtSat);

		// Day numbers run from 0 for Sunday to 6 for Saturday.
		txtSun.setSelected(schedule.daysOfWeek.contains(0));
		txtMon.setSelected(schedule.daysOfWeek.contains(1));
		txtTue.setSelected(schedule.daysOfWeek.contains(2));
		txtWed.setSelected(schedule.daysOfWeek.contains(3));
		txtThu.setSelected(schedule.daysOfWeek.contains(4));
		txtFri.setSelected(schedule.daysOfWeek.contains(5));
		txtSat.setSelected(schedule.daysOfWeek.contains(6));

		// One listener serves all seven views, and the day arrives as an argument of onToggle.
		DayToggleListener l = new DayToggleListener(this, schedule);

		txtSun.setOnClickCallback(l);
		txtMon.setOnClickCallback(l);
		txtTue.setOnClickCallback(l);
		txtWed.setOnClickCallback(l);
		txtThu.setOnClickCallback(l);
		txtFri.setOnClickCallback(l);
		txtSat.setOnClickCallback(l);
	}

	private void bindEnabled(View v, ScheduleEntry schedule) {

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.pnlDisableMask);
		layout.setVisibility(schedule.active ? View.GONE : View.VISIBLE);

		CheckBox enabled = (CheckBox) v.findViewById(R.id.chkEnable);
		// The old listener is removed first; otherwise setChecked on a recycled row would fire it
		// and change the schedule that row showed before.
		enabled.setOnCheckedChangeListener(null);
		enabled.setChecked(schedule.active);
		enabled.setOnCheckedChangeListener(new EnabledToggleListener(this, layout, schedule));
	}

	public void setOnChangedListener(Runnable listener) {
		onChangedListener = listener;
	}

	@Override
	public int getCount() {
		return schedules == null ? 0 : schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return schedules == null ? null : schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.schedule_list_item, parent, false);
		}

		if (schedules != null) {

			ScheduleEntry schedule = schedules.get(position);

			TextView txtScheduleName = (TextView) view
					.findViewById(R.id.txtScheduleName);
			txtScheduleName.setText(schedule.name);

			bindTimes(view, schedule);
			bindDays(view, schedule);
			bindEnabled(view, schedule);
			// The position is captured for delete, so rows must be rebound after a removal, which
			// ScheduleRemover triggers with notifyDataSetChanged.
			bindDeleteButton(view, position);
		}

		return view;
	}
}
