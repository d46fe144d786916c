/*
 * Upload failure callback that clears the activity-wide cloudSynced flag and shows a result dialog
 * with the sync-failed message.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class SyncFailureRunnable implements Runnable {
    final SyncRunnable parent;

    SyncFailureRunnable(SyncRunnable syncRunnable) {
        this.parent = syncRunnable;
    }

    @Override
    public void run() {
        // onSyncComplete is not called here, so the sync hint stays visible and the schedules are
        // not saved.
        OutletActivity.cloudSynced = false;
        AppUtil.createDialog(
                parent.fragment.getActivity(),
                parent.fragment.getString(R.string.dialog_ttl_sync_cloud_result),
                parent.fragment.getString(R.string.outlet_schedules_alert_sync_fail),
                parent.fragment.getString(R.string.dialog_btn_ok)).show();
    }
}
