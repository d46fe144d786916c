/*
 * Reload button on the schedule list; each click asks the host fragment to sync its schedules.
 */
package cc.tornedex.app.activity;

import android.view.View;

/**
 排程表reload listener
 */
class ReloadClickListener implements View.OnClickListener {
    final ScheduleListFragment host;

    ReloadClickListener(ScheduleListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        this.host.syncSchedules();
    }
}
