package cc.tornedex.app.activity;

class LocationConnectionFailedListener implements com.google.android.gms.common.api.d {
    final OutletSettingActivity activity;

    LocationConnectionFailedListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.common.a_2 result) {
        // 連線失敗時不處理
    }
}
