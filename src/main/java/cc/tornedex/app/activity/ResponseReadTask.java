/*
 * Receives a response packet from the controller over Bluetooth. On the UI thread it dismisses the
 * progress dialog and toasts the packet's length and hex bytes.
 */
package cc.tornedex.app.activity;

import android.widget.Toast;

import java.io.InputStream;

import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.BluetoothReceiveTask;

/**
 * 背景執行緒，接受控製版回應之封包資訊
 */
class ResponseReadTask extends BluetoothReceiveTask {
    final BTConnectTask owner;

    ResponseReadTask(BTConnectTask owner, InputStream inStream) {
        super(inStream);

        this.owner = owner;
    }

    /**
     * 將回應的資訊顯示
     *
     * @param buf 回應封包
     */
    protected void showResponse(byte[] buf) {
        this.owner.activity.progressDialog.dismiss();

        String s = "回應: length=" + buf.length + ", byte[]=" + AppUtil.bytesToHex(buf);
        Toast.makeText(this.owner.activity.getApplicationContext(), s,
                Toast.LENGTH_LONG).show();

        // A 13-byte packet is also parsed as a date and time and shown in a second toast.
        if (buf.length == 13) {
            s = "回應Time : " + this.owner.activity.btCommand.parseDateTime(buf);

            Toast.makeText(this.owner.activity.getApplicationContext(), s,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(byte[] response) {
        // onPostExecute runs on the UI thread, which the dialog and the toasts require.
        showResponse(response);
    }
}
