package cc.tornedex.app.activity;

class ConnectionFailedListener implements com.google.android.gms.common.api.d {
    final OutletFragment fragment;

    ConnectionFailedListener(OutletFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The connectionResult is ignored and nothing changes here.
     */
    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {

    }
}
