package cc.tornedex.app.activity;

import cc.tornedex.app.store.OutletStore;

class RestoreSchedulesRunnable implements Runnable {
    final OutletActivity activity;

    RestoreSchedulesRunnable(OutletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The unsynced edits were made in place, so the saved schedules replace them before leaving.
        OutletStore.loadSchedules(activity, OutletActivity.selectedOutlet.mac);
        OutletActivity.schedulesSynced = true;
        activity.finish();
    }
}
