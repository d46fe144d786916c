/*
 * Location-client failure callback bound to the outlet fragment; a failed connection changes
 * nothing, so lastLocation keeps whatever value it had.
 */
package cc.tornedex.app.activity;

class ConnectionFailedListener implements com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener {
    final OutletFragment fragment;

    ConnectionFailedListener(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }
}
