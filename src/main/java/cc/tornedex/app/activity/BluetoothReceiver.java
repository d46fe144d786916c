/*
 * Broadcast receiver that runs a SearchOutletActivity's Bluetooth search, reading and writing the
 * activity's fields directly. Discovery start and finish set or clear the loading view on the
 * search menu item and acquire or release a screen wake lock, while found devices are added to
 * outletList.
 */
package cc.tornedex.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.tornedex.app.R;
import cc.tornedex.app.store.FoundDevice;
import cc.tornedex.app.util.WakeLockHelper;

class BluetoothReceiver extends BroadcastReceiver {
    final SearchOutletActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Discovery starts here only after the activity asked for Bluetooth to be enabled;
            // clearing the flag first means a later state change does not restart it, and
            // cancelDiscovery before startDiscovery stops any search already under way.
            if(activity.bluetoothEnableRequested && activity.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                activity.bluetoothEnableRequested = false;
                activity.bluetoothAdapter.cancelDiscovery();
                activity.bluetoothAdapter.startDiscovery();

                if (activity.searchMenuItem != null)
                    activity.searchMenuItem.setActionView(R.layout.actionbar_loading);
            }
        } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            if (activity.searchMenuItem != null)
                activity.searchMenuItem.setActionView(R.layout.actionbar_loading);

            // Keep screen on while searching
            WakeLockHelper.acquireScreenLock(context);
        } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if(activity.searchMenuItem != null)
                activity.searchMenuItem.setActionView(null);

            // Release screen-lock
            WakeLockHelper.releaseWakeLock();
        } else if(BluetoothDevice.ACTION_FOUND.equals(action)) {
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

            // Get the BluetoothDevice object from the Intent
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (btDevice != null) {
                String name = btDevice.getName();
                String address = btDevice.getAddress();

                // Only names containing the marker text are accepted, so unnamed devices (null
                // name) are skipped, and hasOutletAddress keeps a device reported again from being
                // listed twice.
                if (name != null && name.contains("Plug Grove"))
                    if (!activity.hasOutletAddress(address))
                        activity.outletList.add(new FoundDevice("PlugGrove", "1.0", address));

                // The adapter is notified for every found device, even when nothing was added.
                activity.outletAdapter.notifyDataSetChanged();
            }
        }
    }

    BluetoothReceiver(SearchOutletActivity activity) {
        this.activity = activity;
    }
}
