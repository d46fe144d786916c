package cc.tornedex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Test-scope stand-in: Robolectric's BluetoothSocket shadow whose connect() reaches the
 * {@link StandInOutlet} with the socket's MAC (named in robolectric.properties, so it applies to
 * every test). The connect fails with an IOException when Bluetooth is off or no reachable stand-in
 * has that MAC; otherwise the socket's streams are a new link to the stand-in until close().
 */
@Implements(BluetoothSocket.class)
public class ShadowStandInSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket realSocket;

    private volatile StandInOutlet.Link link;

    @Implementation
    @Override
    protected void connect() throws IOException {
        BluetoothDevice device = realSocket.getRemoteDevice();
        StandInOutlet outlet = device == null ? null : StandInOutlet.find(device.getAddress());
        if (outlet == null || !outlet.reachable || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        super.connect();
        link = outlet.open();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        StandInOutlet.Link current = link;
        return current != null ? current.input : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        StandInOutlet.Link current = link;
        return current != null ? current.output : super.getOutputStream();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        StandInOutlet.Link current = link;
        if (current != null) {
            current.close();
        }
        super.close();
    }
}
