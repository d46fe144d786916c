/*
 * Location-client connect callback that stores the client's last known location in the outlet
 * fragment once connected; disconnects are ignored.
 */
package cc.tornedex.app.activity;

import android.os.Bundle;

class ClientConnectedListener implements com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks {
    final OutletFragment fragment;

    ClientConnectedListener(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected(Bundle bundle) {
        fragment.lastLocation = fragment.locationClient.getLastLocation();
    }
}
