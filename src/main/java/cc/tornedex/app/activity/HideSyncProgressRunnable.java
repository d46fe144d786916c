/*
 * Upload callback that hides the progress UI of the fragment owned by the parent SyncRunnable.
 */
package cc.tornedex.app.activity;

class HideSyncProgressRunnable implements Runnable {
    final SyncRunnable parent;

    HideSyncProgressRunnable(SyncRunnable syncRunnable) {
        this.parent = syncRunnable;
    }

    @Override
    public void run() {
        parent.fragment.showProgress(false, "");
    }
}
