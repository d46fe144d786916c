/*
 * Opens the service terms and privacy page in the app's current language.
 */
package cc.tornedex.app.activity;

import android.view.View;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.util.AppUtil;

class ServicePrivacyClickListener implements View.OnClickListener {

    final OutletListFragment fragment;

    ServicePrivacyClickListener(OutletListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The URL's language segment comes from AppData.languageCode when the tap happens, not from
     * the language at setup.
     */
    @Override
    public void onClick(View v) {
        // 利用規約・プライバシーポリシーの表示
        AppUtil.openUrl(fragment.getActivity(), "http://www.portal.example/" + AppData.languageCode + "/ServiceAndPrivacy/");
    }
}
