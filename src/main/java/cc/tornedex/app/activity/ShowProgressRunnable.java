/*
 * Upload callback that shows the fragment's progress dialog and bar with the cloud-sync message
 * and hides the sync button.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.R;

class ShowProgressRunnable implements Runnable {
    final SyncRunnable parent;

    ShowProgressRunnable(SyncRunnable syncRunnable) {
        this.parent = syncRunnable;
    }

    @Override
    public void run() {
        parent.fragment.showProgress(true, parent.fragment.getString(R.string.progress_sync_cloud));
    }
}
