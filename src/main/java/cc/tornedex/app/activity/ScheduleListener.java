/*
 * Callback receiving whether schedule editing was confirmed and the resulting entry.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.store.ScheduleEntry;

public interface ScheduleListener {
    public void onScheduleResult(boolean isOK, ScheduleEntry item);
}
