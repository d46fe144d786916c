/*
 * Extends the outlet fields with its schedules, insights and a user count.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JOutletExt extends JOutlet {
    public List<JOutletSchedule> Schedules;
    public List<JOutletInsight> Insights;
    public int CountOfUser;
}
