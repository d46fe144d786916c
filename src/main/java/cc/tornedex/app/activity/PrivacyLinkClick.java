/*
 * Click handler that opens the service and privacy page in the settings activity's context, using
 * AppData.languageCode as a path segment of the address.
 */
package cc.tornedex.app.activity;

import android.view.View;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.util.AppUtil;

class PrivacyLinkClick implements View.OnClickListener {
    final SettingsActivity activity;

    @Override
    public void onClick(View v) {
        AppUtil.openUrl(activity.context, "http://www.pluggrove.example/" + AppData.languageCode + "/ServiceAndPrivacy/");
    }

    PrivacyLinkClick(SettingsActivity activity) {
        this.activity = activity;
    }
}
