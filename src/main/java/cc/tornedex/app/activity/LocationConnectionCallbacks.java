/*
 * Fills in a new outlet's country, time zone and currency from the device's last known location
 * once the location client connects.
 */
package cc.tornedex.app.activity;

import android.os.Bundle;

import java.util.TimeZone;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.CurrencyRate;
import cc.tornedex.app.store.TimeZoneEntry;
import cc.tornedex.app.util.AppUtil;

class LocationConnectionCallbacks implements com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks {
    final OutletSettingActivity activity;

    LocationConnectionCallbacks(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
    }

    /**
     依目前位置設定國家, 時區與幣別
     */
    @Override
    public void onConnected(Bundle bundle) {
        this.activity.lastLocation = this.activity.locationClient.getLastLocation();
        // With no last known location, nothing on the outlet changes.
        if (this.activity.lastLocation != null) {
            String countryCode = AppUtil.getCountryCode(this.activity.context, this.activity.lastLocation.getLatitude(), this.activity.lastLocation.getLongitude());
            // An empty lookup keeps the previous country code, which the time zone and rate
            // lookups below then use.
            if (!AppUtil.isNullOrEmpty(countryCode)) {
                this.activity.outlet.countryCode = countryCode;
            }

            TimeZoneEntry e = AppUtil.findLocalTimezone(this.activity.outlet.countryCode);
            if (e != null) {
                this.activity.outlet.timeZoneName = e.msid;
                this.activity.timezoneText.setText(this.activity.isChineseLocale ? e.localName : e.name);
            } else {
                // 無法對應, 使用既定預設值
                this.activity.outlet.timeZoneName = TimeZone.getDefault().getDisplayName();
                this.activity.timezoneText.setText(this.activity.outlet.timeZoneName);
            }

            CurrencyRate rate = AppData.findRateByCode(this.activity.outlet.countryCode);
            // If there is no rate for the country, the currency settings are left untouched.
            if (rate != null)
                this.activity.applyCurrencyRate(rate);
        }
    }
}
