package cc.tornedex.app.activity;

import cc.tornedex.app.store.DeviceOption;
import cc.tornedex.app.store.OutletStore;

/**
 * Runs after the cloud check: the outlets row of the drawer shows the count again, which a cloud
 * pull may have changed.
 */
class RefreshAdapterRunnable implements Runnable {
    final MainActivity activity;

    RefreshAdapterRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((DeviceOption) activity.drawerAdapter.getItem(0)).extra = "" + OutletStore.getOutlets().size();
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
