/*
 * Holds a named schedule template with its list of ScheduleEntry items, built from a cloud
 * template item and saved per outlet by OutletStore.
 */
package cc.tornedex.app.store;

import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.json.JScheduleTemplateItem;

import java.util.ArrayList;
import java.util.List;

public class TemplateEntry extends OrderedEntry {
    public String name;
    public String description;
    public List<ScheduleEntry> schedules;

    /**
     * The schedule list is rebuilt on every call. A null Schedules list throws inside the loop,
     * which leaves the list empty and returns false.
     */
    public boolean loadFrom(JScheduleTemplateItem item) {
        boolean result = false;
        try {
            this.name = item.Name;
            this.description = item.Desc;

            this.schedules = new ArrayList<>();

            // Each schedule is added even when its own loadFrom fails, so a template may hold
            // partly filled entries.
            for (JOutletSchedule s : item.Schedules) {
                ScheduleEntry se = new ScheduleEntry();
                se.loadFrom(s);
                this.schedules.add(se);
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
