package cc.tornedex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Test-scope stand-in: Robolectric's BluetoothAdapter shadow plus what a phone's adapter broadcasts,
 * so the app can find {@link StandInOutlet}s. Named in robolectric.properties (shadows=), so it
 * applies to every test. startDiscovery() (only while Bluetooth is on) posts to the main looper
 * ACTION_DISCOVERY_STARTED, one ACTION_FOUND per reachable stand-in, then ACTION_DISCOVERY_FINISHED;
 * enable() and disable() switch the state at once and post ACTION_STATE_CHANGED (EXTRA_STATE,
 * EXTRA_PREVIOUS_STATE) to the main looper.
 */
@Implements(BluetoothAdapter.class)
public class ShadowStandInAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        if (!isEnabled()) {
            return false;
        }
        super.startDiscovery();
        new Handler(Looper.getMainLooper()).post(this::discover);
        return true;
    }

    private void discover() {
        if (!isDiscovering()) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (StandInOutlet outlet : StandInOutlet.installed()) {
            if (outlet.reachable) {
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, outlet.device());
                found.putExtra(BluetoothDevice.EXTRA_NAME, outlet.name);
                found.putExtra(BluetoothDevice.EXTRA_RSSI, outlet.rssi);
                context.sendBroadcast(found);
            }
        }
        super.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Implementation
    @Override
    protected boolean enable() {
        return changeState(BluetoothAdapter.STATE_ON);
    }

    @Implementation
    @Override
    protected boolean disable() {
        return changeState(BluetoothAdapter.STATE_OFF);
    }

    private boolean changeState(int state) {
        int previous = getState();
        setState(state);
        if (previous != state) {
            Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            changed.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            changed.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(changed));
        }
        return true;
    }
}
