/*
 * Step after local verification: it uploads the schedules for a logged-in account, and otherwise
 * finishes the sync locally. It is the parent that the progress, success and failure callbacks use
 * to reach the fragment.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.util.ScheduleSyncManager;

class SyncRunnable implements Runnable {
    final ScheduleListFragment fragment;
    final ScheduleSyncManager syncer;

    SyncRunnable(ScheduleListFragment fragment, ScheduleSyncManager syncer) {
        this.fragment = fragment;
        this.syncer = syncer;
    }

    @Override
    public void run() {
        // Without a login nothing is uploaded, and the sync is completed and saved on this device
        // only.
        if (fragment.settings.loggedIn)
            syncer.uploadSchedules(new ShowProgressRunnable(this), new HideSyncProgressRunnable(this), new SyncSuccessRunnable(this), new SyncFailureRunnable(this));
        else
            fragment.onSyncComplete();
    }
}
