/*
 * Callback that shows the schedule list's progress indicator with the local-sync message.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.R;

/**
 顯示本地同步progress提示
 */
class SyncLocalRunnable implements Runnable {
    final ScheduleListFragment host;

    SyncLocalRunnable(ScheduleListFragment host) {
        this.host = host;
    }

    /**
     啟動progress提示
     */
    @Override
    public void run() {
        host.showProgress(true, host.getString(R.string.outlet_schedules_progress_sync_local));
    }
}
