/*
 * Adapter change callback that marks the schedules unsynced by showing the sync hint, then
 * rechecks the empty hint.
 */
package cc.tornedex.app.activity;

class ShowSyncHintRunnable implements Runnable {
    final ScheduleListFragment fragment;

    ShowSyncHintRunnable(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setSyncHintVisible(true);
        fragment.updateEmptyHint();
    }
}
