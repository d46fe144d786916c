/*
 * A named, described template that bundles a list of schedules.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JScheduleTemplateItem {
    public String Name;
    public String Desc;
    public List<JOutletSchedule>Schedules;
}
