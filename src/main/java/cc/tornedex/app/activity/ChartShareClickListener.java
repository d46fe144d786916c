/*
 * Share button handler for one chart: it sends the chart's WebView out as an image, then logs the
 * share under the outlet's MAC and the chart name.
 */
package cc.tornedex.app.activity;

import android.view.View;
import android.webkit.WebView;

import cc.tornedex.app.util.AppUtil;

/**
 分享圖表畫面
 */
class ChartShareClickListener implements View.OnClickListener {
    final OutletUsageFragment owner;
    final WebView webView;
    /**
     * Chart id from the fragment's setup, such as ChartTwoDayLine, used here only as the log
     * label.
     */
    final String chartName;

    ChartShareClickListener(OutletUsageFragment owner, WebView webView, String chartName) {
        this.owner = owner;
        this.webView = webView;
        this.chartName = chartName;
    }

    /**
     產生圖表分享動作
     */
    @Override
    public void onClick(View v) {
        // 分享
        AppUtil.shareViewAsImage(this.owner.getActivity(), this.webView);

        // log
        AppUtil.logWebViewShared(this.owner.getActivity(), this.owner.outlet.mac, this.chartName);
    }
}
