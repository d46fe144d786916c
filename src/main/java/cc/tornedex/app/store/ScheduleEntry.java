/*
 * Holds one schedule window for an outlet: start and end hour and minute, an active flag, and the
 * weekdays 0 to 6 it repeats on. loadFrom fills it from a cloud schedule. copy, copyFrom, addDay
 * and removeDay serve local editing. OutletStore and TemplateEntry create these entries and
 * persist them as Gson JSON together with the inherited index.
 */
package cc.tornedex.app.store;

import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleEntry extends OrderedEntry {
    public String name;
    public boolean active;
    public int startHour = 0;
    public int startMinute = 0;
    public int endHour = 0;
    public int endMinute = 0;

    public List<Integer> daysOfWeek = new ArrayList<>();

    public ScheduleEntry() {
    }

    public ScheduleEntry(String name, int startHour, int startMinute, int endHour, int endMinute) {
        this.name = name;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.active = true;
    }

    /**
     * Goes through the five-argument constructor, which sets active to true, so the copy is active
     * whatever the source says. The index is not carried over, and the day list is a new list so
     * the copy can be edited on its own.
     */
    public ScheduleEntry  copy() {
        ScheduleEntry result = new ScheduleEntry(this.name,
                this.startHour,
                this.startMinute,
                this.endHour,
                this.endMinute);
        result.daysOfWeek = new ArrayList<>();
        for (Integer day : this.daysOfWeek) {
            result.daysOfWeek.add(day);
        }
        return result;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Ignores values outside 0 to 6 and days already present, so the list holds no duplicates.
     */
    public void addDay(int dow) {
        if (dow >= 0 && dow <= 6) {
            if (!this.daysOfWeek.contains(dow)) {
                this.daysOfWeek.add(dow);
            }
        }
    }

    public void removeDay(int dow) {
        if (dow >= 0 && dow <= 6) {
            if (this.daysOfWeek.contains(dow)) {
                // Integer.valueOf makes List.remove match by value rather than by position. With
                // the days [5, 0], removing day 0 takes out 0, where remove(int) would take out
                // the 5.
                this.daysOfWeek.remove(Integer.valueOf(dow));
            }
        }
    }

    /**
     * Unlike copy, this keeps the active flag and fills the existing day list in place. The index
     * is left unchanged.
     */
    public void copyFrom(ScheduleEntry other) {
        this.name = other.name;
        this.startHour = other.startHour;
        this.startMinute = other.startMinute;
        this.endHour = other.endHour;
        this.endMinute = other.endMinute;
        this.active = other.active;
        this.daysOfWeek.clear();
        for (Integer dow : other.daysOfWeek) {
            this.daysOfWeek.add(dow);
        }
    }

    /**
     * The times are read in the default time zone of the device, because Calendar.getInstance uses
     * it. A missing start or end time keeps the current values, which are 0:00 on a fresh entry.
     * Any exception returns false, and the fields set before it stay set.
     */
    public boolean loadFrom(JOutletSchedule schedule) {
        boolean result = false;
        try {
            this.name = schedule.Name;
            this.active = schedule.Active;
            Calendar cal = Calendar.getInstance();

            if (!AppUtil.isNullOrEmpty(schedule.StartTime)) {
                cal.setTime(AppUtil.parseDate(schedule.StartTime));
                this.startHour = cal.get(Calendar.HOUR_OF_DAY);
                this.startMinute = cal.get(Calendar.MINUTE);
            }
            if (!AppUtil.isNullOrEmpty(schedule.EndTime)) {
                cal.setTime(AppUtil.parseDate(schedule.EndTime));
                this.endHour = cal.get(Calendar.HOUR_OF_DAY);
                this.endMinute = cal.get(Calendar.MINUTE);
            }

            this.daysOfWeek.clear();
            // Splits a comma list and trims each part, so "1, 3,,5" gives [1, 3, 5]. Numbers are
            // not range-checked the way addDay checks them, and a non-numeric part throws, which
            // makes loadFrom return false.
            if (!AppUtil.isNullOrEmpty(schedule.RepeatDoW)) {
                String[] dows = schedule.RepeatDoW.split(",");
                for (String dow : dows) {
                    if (!AppUtil.isNullOrEmpty(dow.trim())) {
                        this.daysOfWeek.add(Integer.parseInt(dow.trim()));
                    }
                }
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
