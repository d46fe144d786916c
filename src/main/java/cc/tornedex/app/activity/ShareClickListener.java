/*
 * Records a share of one insight panel, tagged with the outlet's MAC and the insight's type.
 */
package cc.tornedex.app.activity;

import android.view.View;

import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.ShareClickCallback;

class ShareClickListener implements ShareClickCallback {

    final OutletInsightsFragment fragment;
    final OutletEntry outlet;
    /**
     * Receives the insight type string from OutletInsightsFragment, which serves as the id in the
     * share log.
     */
    final String insightId;

    ShareClickListener(OutletInsightsFragment fragment, OutletEntry outlet, String insightId) {
        this.fragment = fragment;
        this.outlet = outlet;
        this.insightId = insightId;
    }

    /**
     * The fragment supplies the activity used as context for the logging call.
     */
    @Override
    public void onShareClick(View shareView) {
        // logging
        AppUtil.logWebViewShared(fragment.getActivity(), this.outlet.mac, this.insightId);
    }
}
