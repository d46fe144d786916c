/*
 * Upload success callback that sets the activity-wide cloudSynced flag and then runs the
 * fragment's sync completion.
 */
package cc.tornedex.app.activity;

class SyncSuccessRunnable implements Runnable {
    final SyncRunnable parent;

    SyncSuccessRunnable(SyncRunnable syncRunnable) {
        this.parent = syncRunnable;
    }

    @Override
    public void run() {
        OutletActivity.cloudSynced = true;
        parent.fragment.onSyncComplete();
    }
}
