/*
 * Defers loading one chart into a given WebView. The usage fragment hands it to the previous
 * chart's WebView client, so the next chart starts once that page finishes or fails.
 */
package cc.tornedex.app.activity;

import android.webkit.WebView;

/**
 Chart loading trigger
 */
class ChartLoadRunnable implements Runnable {
    final OutletUsageFragment owner;
    final WebView webView;
    final String chartId;

    ChartLoadRunnable(OutletUsageFragment owner, WebView webView, String chartId) {
        this.owner = owner;
        this.webView = webView;
        this.chartId = chartId;
    }

    @Override
    public void run() {
        owner.loadChart(this.webView, this.chartId);
    }
}
