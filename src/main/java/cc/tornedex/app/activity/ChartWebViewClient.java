/*
 * Drives one chart's loading indicators and the chain to the next chart. A page start shows the
 * progress bar, hides the share button and puts a spinner on the reload menu item. A page finish
 * reverses that and then runs onFinished. A load error shows a network toast, swaps the page for a
 * blank one and still runs onFinished, so the following charts load even when this one fails.
 */
package cc.tornedex.app.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.tornedex.app.R;

/**
 WebView Client for chart loading state and error handling
 */
class ChartWebViewClient extends WebViewClient {
    final OutletUsageFragment owner;
    final ProgressBar progressBar;
    final ImageButton shareButton;
    /**
     * Next step of the chart chain; null for the last chart.
     */
    final Runnable onFinished;
    final WebView webView;

    ChartWebViewClient(OutletUsageFragment owner, ProgressBar progressBar, ImageButton shareButton, Runnable onFinished, WebView webView) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.shareButton = shareButton;
        this.onFinished = onFinished;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 開放分享功能
        this.progressBar.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.VISIBLE);

        // reloadItem stays null until the fragment's options menu has been created, so both page
        // callbacks check it first.
        if (this.owner.reloadItem != null)
            this.owner.reloadItem.setActionView(null);

        if (this.onFinished != null) {
            this.onFinished.run();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        this.progressBar.setVisibility(View.VISIBLE);
        this.shareButton.setVisibility(View.GONE);

        if (this.owner.reloadItem != null)
            this.owner.reloadItem.setActionView(R.layout.actionbar_loading);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        // 失敗訊息通知
        Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.outlet_usages_network_error),
                Toast.LENGTH_LONG).show();

        webView.loadUrl("about:blank");

        if (this.onFinished != null) {
            this.onFinished.run();
        }
    }
}
