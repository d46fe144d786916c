package cc.tornedex.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

/**
 * One insight page: a WebView with a spinner while it loads and a share button once it has
 * loaded. The share button shares an image of the page, then tells the ShareClickCallback.
 */
public class InsightView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    private final ImageButton shareButton;

    private String url;
    private MenuItem reloadItem;
    private Runnable onLoaded;

    public InsightView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.insight_view, this, true);
        webView = (WebView) findViewById(R.id.webInsight);
        progressBar = (ProgressBar) findViewById(R.id.webInsightLoading);
        shareButton = (ImageButton) findViewById(R.id.webInsightShare);
    }

    /**
     * reloadItem and onLoaded may be null.
     */
    public void setup(String url, MenuItem reloadItem, Runnable onLoaded) {
        this.url = url;
        this.reloadItem = reloadItem;
        this.onLoaded = onLoaded;

        webView.setWebViewClient(new InsightWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shareButton.setVisibility(View.GONE);
    }

    public void refresh() {
        webView.loadUrl(url);
    }

    public void setOnShareClickCallback(final ShareClickCallback callback) {
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.shareViewAsImage(getContext(), webView);
                if (callback != null)
                    callback.onShareClick(v);
            }
        });
    }

    /**
     * Spinner and the reload item's loading view only while loading; share once loaded.
     */
    private class InsightWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            if (reloadItem != null)
                reloadItem.setActionView(R.layout.actionbar_loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            if (reloadItem != null)
                reloadItem.setActionView(null);
            if (onLoaded != null)
                onLoaded.run();
        }
    }
}
