/*
 * Listener for a failed location client connection. It does nothing, so the outlet keeps its
 * current country, time zone and currency.
 */
package cc.tornedex.app.activity;

class LocationConnectionFailedListener implements com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener {
    final OutletSettingActivity activity;

    LocationConnectionFailedListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // 連線失敗時不處理
    }
}
