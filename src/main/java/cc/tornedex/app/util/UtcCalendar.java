/*
 * Takes a snapshot of the current time in UTC and offers getters for its fields. Its methods move
 * it by hours, days or minutes, and each returns the same object for chaining. Week numbering
 * counts the week containing January 1 as week 1, and the first day of the week comes from the
 * default locale.
 */
package cc.tornedex.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UtcCalendar {
    /**
     * Fixed at the moment of construction; only the add methods change it.
     */
    Calendar calendar;

    public UtcCalendar(){
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.calendar.setMinimalDaysInFirstWeek(1);
    }

    public int getYear() { return this.calendar.get(Calendar.YEAR); }
    public int getMonth() { return this.calendar.get(Calendar.MONTH)+1; }	// 1-12
    public int getDayOfMonth() { return this.calendar.get(Calendar.DAY_OF_MONTH); }	// 1-31
    public int getHour() { return this.calendar.get(Calendar.HOUR_OF_DAY); }	// 0-23
    public int getMinute() { return this.calendar.get(Calendar.MINUTE); }	// 0-59
    public int getSecond() { return this.calendar.get(Calendar.SECOND); }	// 0-59
    public int getDayOfWeek() { return this.calendar.get(Calendar.DAY_OF_WEEK)-1; }	// 0:(Sun) - 6:(Sat)
    public int getWeekOfYear() { return this.calendar.get(Calendar.WEEK_OF_YEAR); }
    /**
     * Integer division drops seconds and milliseconds.
     */
    public long getEpochMinutes() { return this.calendar.getTimeInMillis() / (60*1000);}
    public Date getDate() { return this.calendar.getTime(); }

    public UtcCalendar addHours(int hr) {
        this.calendar.add(Calendar.HOUR, hr);
        return this;
    }

    public UtcCalendar addDays(int days) {
        // Adds days as whole 24-hour spans, which in UTC equal calendar days.
        this.calendar.add(Calendar.HOUR, days*24);
        return this;
    }

    public UtcCalendar addMinutes(int minutes) {
        this.calendar.add(Calendar.MINUTE, minutes);
        return this;
    }

    /**
     * True when more than minutesLimit minutes have passed since minutes. For example, now 1000,
     * minutes 900 and limit 60 give 100 > 60, which is true, while a difference of exactly 60
     * gives false.
     */
    public boolean isExpired(long minutes, int minutesLimit )
    {
        return this.getEpochMinutes() - minutes > minutesLimit ;
    }

    @Override
    public String toString() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdfDate.format(this.calendar.getTime());
    }



}
