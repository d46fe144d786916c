/*
 * Pairs a list of schedules with one Mac string.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JScheduleListReq {

    public List<JOutletSchedule>Schedules;

    public String Mac;
}
