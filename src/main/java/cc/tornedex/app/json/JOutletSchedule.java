/*
 * One named schedule entry: repeat days, start and end times as strings, and an active flag.
 */
package cc.tornedex.app.json;

public class JOutletSchedule {

    public String Name;
    public String RepeatDoW;   // repeat day of weeks
    public String StartTime;
    public String EndTime;
    public boolean Active;

}
