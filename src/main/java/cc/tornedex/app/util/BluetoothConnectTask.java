/*
 * Runs BluetoothDeviceUtil.connect on an AsyncTask background thread, using the first string
 * argument as the address, and returns whether the connection succeeded.
 */
package cc.tornedex.app.util;

import android.os.AsyncTask;

public class BluetoothConnectTask extends AsyncTask<String, Void, Boolean> {

    private BluetoothDeviceUtil deviceUtil = null;

    public BluetoothConnectTask(BluetoothDeviceUtil deviceUtil) {
        this.deviceUtil = deviceUtil;
    }

    @Override
    protected Boolean doInBackground(String... inputs) {
        String mac = inputs[0];
        return this.deviceUtil.connect(mac);
    }

}
