/*
 * Reacts to Bluetooth adapter broadcasts for RawUploadService and reads and writes the service's
 * fields directly. When the adapter turns on and the service is not stopped, it starts a discovery
 * scan. Each device found during the scan may be added to the service's discoveredMacs. When the
 * scan finishes, control goes back to the service through restartSync.
 */
package cc.tornedex.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Collects the addresses of nearby devices named "Plug Grove" while the service scans.
 */
class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    final RawUploadService service;

    BluetoothDiscoveryReceiver(RawUploadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The adapter state is read from the service's adapter, not from the intent's extras.
            // Discovery starts only while the service's stopped flag is false.
            if (!service.stopped && service.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                service.bluetoothAdapter.startDiscovery();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            // discovery started
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            service.restartSync();
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                String name = device.getName();
                String addr = device.getAddress();
                // A missing RSSI extra reads as Short.MIN_VALUE, so it always fails this test. For
                // example, -80 passes, while -85 and -90 do not. A device with a null name is also
                // skipped.
                if (name != null && name.contains("Plug Grove") && rssi > -85) {
                    if (!service.isDiscovered(addr)) {
                        // The address is stored upper-cased, after the service's isDiscovered
                        // check guards against adding it twice.
                        service.discoveredMacs.add(addr.toUpperCase());
                    }
                }
            }
        } // end if "ACTION_FOUND.equals(action)"
    }
}
