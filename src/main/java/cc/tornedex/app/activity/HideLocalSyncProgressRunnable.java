/*
 * Sync-manager callback that hides the schedule fragment's progress dialog and bar and shows the
 * sync button again.
 */
package cc.tornedex.app.activity;

class HideLocalSyncProgressRunnable implements Runnable {
    final ScheduleListFragment fragment;

    HideLocalSyncProgressRunnable(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showProgress(false, "");
    }
}
