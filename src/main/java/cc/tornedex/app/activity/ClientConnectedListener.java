package cc.tornedex.app.activity;

import android.os.Bundle;

class ClientConnectedListener implements com.google.android.gms.common.c {
    final OutletFragment fragment;

    ClientConnectedListener(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {

    }

    /**
     * Overwrites fragment.lastLocation on each call; the Bundle is ignored.
     */
    @Override
    public void a(Bundle bundle) {
        fragment.lastLocation = fragment.locationClient.a();
    }
}
