/*
 * Dialog fragment for creating or editing one schedule of an outlet. onCreate finds the outlet by
 * the MAC argument and either builds a new default schedule or takes copy() of the one at the
 * given index. onCreateDialog builds the form from that schedule. The time fields open pickers
 * from createTimePickerDialog, and the day views report to RepeatDayListener. onStart gives the
 * positive button ScheduleSaveClickListener, which checks isValidTimeRange before handing the
 * schedule to the callback.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.ScheduleListAdapter;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.DayOfWeekTextView;

import java.util.List;

public class ScheduleEditDialogFragment extends DialogFragment {
    public static String ARG_MAC = "PARM_MAC";
    public static String ARG_SCHEDULE_IDX = "PARM_SCHEDULE_IDX";

    /**
     * The schedule being edited. The time, day and save listeners read and change this object
     * directly.
     */
    ScheduleEntry schedule;

    /**
     * The typed name reaches schedule.name only when the schedule is saved.
     */
    EditText nameEdit;
    TextView startTimeText, startAmPmText, endTimeText, endAmPmText;

    /**
     * Gets true and the schedule on save, or false and null on cancel. It may be null.
     */
    ScheduleListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String macStr = getArguments().getString(ARG_MAC);
        // An index of -1 means a new schedule. A missing argument defaults to 0, the first
        // schedule.
        int idx = getArguments().getInt(ARG_SCHEDULE_IDX, 0);
        OutletEntry outlet = OutletStore.findOutlet(macStr);
        List<ScheduleEntry> schedules = OutletStore.getSchedules(outlet.mac);

        // setup edit schedule (to be modify)
        if (idx == -1) {
            // The default name uses the count plus one, so two existing schedules give "My
            // Schedule 3". Days 0 to 6 are then all added.
            schedule = new ScheduleEntry(
                    "My Schedule " + (schedules.size() + 1), 8, 0, 22, 0);
            for (int i = 0; i < 7; i++) {
                schedule.addDay(i);
            }
        } else {
            ScheduleEntry currentItem = outlet == null ? null : schedules.get(idx);
            schedule = currentItem.copy();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCustomTitle(AppUtil.createTitleView(getActivity(), getString(R.string.outlet_schedules_pop_type_itm2)));
        // ScheduleEditNoOpListener only makes the button appear. Its clicks are taken over in
        // onStart.
        builder.setView(createContentView())
                .setPositiveButton(R.string.dialog_btn_confirm, new ScheduleEditNoOpListener())
                .setNegativeButton(R.string.dialog_btn_cancel, new ScheduleEditCancelListener(this));

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog exists only after onCreateDialog, so the button is reached here. A listener
        // set on the button itself replaces AlertDialog's own handler, which dismisses the dialog
        // after any button listener runs. This lets an invalid range keep the dialog open.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new ScheduleSaveClickListener(this));
        }
    }

    public void setCallback(ScheduleListener callback) {
        this.callback = callback;
    }

    /**
     * Reads schedule, so it must run after onCreate.
     */
    public View createContentView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.schedule_item_edit, null);

        nameEdit = (EditText) v.findViewById(R.id.txtEditName);
        nameEdit.setText(schedule.name);

        bindTimeViews(v, schedule);
        bindDayViews(v, schedule);

        // The time views are looked up again and kept in fields that the rest of the package can
        // reach.
        startTimeText = (TextView)v.findViewById(R.id.txtStartTime);
        startAmPmText = (TextView)v.findViewById(R.id.txtStartAP);
        endTimeText = (TextView)v.findViewById(R.id.txtEndTime);
        endAmPmText = (TextView)v.findViewById(R.id.txtEndAP);

        startTimeText.setOnClickListener(new ScheduleStartTimeClickListener(this));
        endTimeText.setOnClickListener(new ScheduleEndTimeClickListener(this));
        return v;
    }

    private void bindTimeViews(View container, ScheduleEntry schedule) {
        TextView startTime = (TextView)container.findViewById(R.id.txtStartTime);
        TextView startAmPm = (TextView)container.findViewById(R.id.txtStartAP);
        TextView endTime = (TextView)container.findViewById(R.id.txtEndTime);
        TextView endAmPm = (TextView)container.findViewById(R.id.txtEndAP);

        // Start and end are each rendered by ScheduleListAdapter.formatTime into a time view and
        // its AM/PM view.
        ScheduleListAdapter.formatTime(startTime, startAmPm, schedule.startHour, schedule.startMinute);
        ScheduleListAdapter.formatTime(endTime, endAmPm, schedule.endHour, schedule.endMinute);
    }

    /**
     * Day numbers 0 to 6 map to Sunday through Saturday. A day view is selected when its number is
     * in daysOfWeek.
     */
    private void bindDayViews(View container, ScheduleEntry schedule) {
        DayOfWeekTextView sun = (DayOfWeekTextView)container.findViewById(R.id.txtSun);
        DayOfWeekTextView mon = (DayOfWeekTextView)container.findViewById(R.id.txtMon);
        DayOfWeekTextView tue = (DayOfWeekTextView)container.findViewById(R.id.txtTue);
        DayOfWeekTextView wed = (DayOfWeekTextView)container.findViewById(R.id.txtWed);
        DayOfWeekTextView thu = (DayOfWeekTextView)container.findViewById(R.id.txtThu);
        DayOfWeekTextView fri = (DayOfWeekTextView)container.findViewById(R.id.txtFri);
        DayOfWeekTextView sat = (DayOfWeekTextView)container.findViewById(R.id.txtSat);

        sun.setSelected(schedule.daysOfWeek.contains(0));
        mon.setSelected(schedule.daysOfWeek.contains(1));
        tue.setSelected(schedule.daysOfWeek.contains(2));
        wed.setSelected(schedule.daysOfWeek.contains(3));
        thu.setSelected(schedule.daysOfWeek.contains(4));
        fri.setSelected(schedule.daysOfWeek.contains(5));
        sat.setSelected(schedule.daysOfWeek.contains(6));

        // One RepeatDayListener serves all seven views and receives the same schedule object the
        // dialog saves.
        RepeatDayListener rdListener = new RepeatDayListener(this, schedule);
        sun.setOnClickCallback(rdListener);
        mon.setOnClickCallback(rdListener);
        tue.setOnClickCallback(rdListener);
        wed.setOnClickCallback(rdListener);
        thu.setOnClickCallback(rdListener);
        fri.setOnClickCallback(rdListener);
        sat.setOnClickCallback(rdListener);
    }

    /**
     * isStart tells the TimePickerListener which end of the range is being set. The clock format
     * follows the stored settings' is24Hour.
     */
    final Dialog createTimePickerDialog(int hour, int minute, boolean isStart) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerListener(this, isStart);
        return new TimePickerDialog(getActivity(), listener, hour, minute,
                OutletStore.getSettings().is24Hour);
    }

    /**
     * Both times are compared as minutes since midnight. 8:30 and 22:00 give 510 and 1320, which
     * differ and pass. Equal times fail, while an end before the start, such as 22:00 to 6:00,
     * passes.
     */
    boolean isValidTimeRange(ScheduleEntry editItem) {
        // start and end time must not be the same
        return (editItem.startHour * 60 + editItem.startMinute)
                != (editItem.endHour * 60 + editItem.endMinute);
    }
}
