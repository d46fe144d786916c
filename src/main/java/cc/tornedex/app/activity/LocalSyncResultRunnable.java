/*
 * Sync-manager callback that shows a dialog with the localized local-sync result title and message
 * and one OK button; it changes no state.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class LocalSyncResultRunnable implements Runnable {
    final ScheduleListFragment fragment;

    LocalSyncResultRunnable(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppUtil.createDialog(
                fragment.getActivity(),
                fragment.getString(R.string.outlet_schedules_alert_sync_local_result_ttl),
                fragment.getString(R.string.outlet_schedules_alert_sync_local_result_msg),
                fragment.getString(R.string.dialog_btn_ok)).show();
    }
}
