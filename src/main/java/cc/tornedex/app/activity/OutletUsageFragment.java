/*
 * Usage tab that shows four server-rendered charts for the selected outlet in WebViews. Each chart
 * gets a ChartWebViewClient whose onFinished loads the next chart, so the charts load one at a
 * time: two-day line, week pie, two-week column, then two-month. Starting the two-day chart,
 * either at view creation or from the reload menu item, restarts the whole chain. The outlet and
 * language are read from static app state when the view is created, and loadChart needs both.
 */
package cc.tornedex.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;

/**
 usage tabpage, 內容包括耗能統計曲線圖/圓餅圖
 */
public class OutletUsageFragment extends Fragment {

    /**
     * Set when the options menu is built; the chart clients show a loading spinner on it and check
     * it for null.
     */
    MenuItem reloadItem;

    private WebView twoDayChart;
    private WebView pieChart;
    private WebView twoWeekChart;
    private WebView twoMonthChart;


    private boolean loading = false;
    private boolean loaded = false;

    /**
     * The server root comes from the tornedex.server system property when it is set, with a
     * fallback host otherwise.
     */
    private String chartBaseUrl = System.getProperty("tornedex.server", "https://charts.example") + "/chart";

    private String language = "en";

    /**
     * Taken from OutletActivity.selectedOutlet in onCreateView; loadChart reads its MAC.
     */
    OutletEntry outlet;

    public static OutletUsageFragment newInstance() {
        OutletUsageFragment f = new OutletUsageFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that this fragment's menu callbacks are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.outlet_usage, menu);

        // Looks up the reload item after inflation so that later chart loads can mark it busy.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();

            switch (id) {
                case R.id.action_reload_chart:
                    reloadItem = item;
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_reload_chart:
                // Reloading starts at the first chart, and the chain then reloads the other three.
                loadTwoDayChart();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    /**
     初始化4張圖表, 依序載入2日/圓餅/2週/2月
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.outlet = OutletActivity.selectedOutlet;

        this.language = AppData.languageCode;

        View v = inflater.inflate(R.layout.outlet_page_usages, container, false);

        twoMonthChart = (WebView) v.findViewById(R.id.webChartTwoMonth);
        twoDayChart = (WebView) v.findViewById(R.id.webChartTwoDay);
        pieChart = (WebView) v.findViewById(R.id.webChartPie);
        twoWeekChart = (WebView) v.findViewById(R.id.webChartTwoWeek);


        ProgressBar twoDayProgress = (ProgressBar) v.findViewById(R.id.webChartTwoDayLoading);
        ProgressBar pieChartProgress = (ProgressBar) v.findViewById(R.id.webChartPieLoading);
        ProgressBar twoWeekProgress = (ProgressBar) v.findViewById(R.id.webChartTwoWeekLoading);
        ProgressBar twoMonthProgress = (ProgressBar) v.findViewById(R.id.webChartTwoMonthLoading);

        ImageButton sharetwoDayChart = (ImageButton) v.findViewById(R.id.webChartTwoDayShare);
        ImageButton sharePieChart = (ImageButton) v.findViewById(R.id.webChartPieShare);
        ImageButton sharetwoWeekChart = (ImageButton) v.findViewById(R.id.webChartTwoWeekShare);
        ImageButton sharetwoMonthChart = (ImageButton) v.findViewById(R.id.webChartTwoMonthShare);

        // Each line wires a chart to the loader of the next one; the two-month chart ends the
        // chain with null.
        setupChart("ChartTwoDayLine",  this.twoDayChart, twoDayProgress, sharetwoDayChart, createChartLoader(pieChart, "WeekPie"));
        setupChart("ChartWeekPie",  this.pieChart, pieChartProgress, sharePieChart, createChartLoader(twoWeekChart, "TwoWeekColumn"));
        setupChart("ChartTwoWeekColumn",  this.twoWeekChart, twoWeekProgress, sharetwoWeekChart, createChartLoader(twoMonthChart, "TwoMonth"));
        setupChart("ChartTwoMonth",  this.twoMonthChart, twoMonthProgress, sharetwoMonthChart, null);

        // Kicks off the chain; each of the other charts loads only after its predecessor finishes
        // or fails.
        loadTwoDayChart();
        return v;
    }

    private void loadTwoDayChart() {
        loadChart(twoDayChart, "TwoDayLine");
    }

    // id -> ChartTwoDayLine / ChartTwoWeekColumn / ChartWeekPie / ChartTwoMonth
    private void setupChart(String id, WebView webView, ProgressBar progressBar, ImageButton shareButton, Runnable onFinished) {
        webView.setWebViewClient(new ChartWebViewClient(this, progressBar, shareButton, onFinished, webView));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Stays hidden until the client reports the page finished, so a half-loaded chart cannot
        // be shared.
        shareButton.setVisibility(View.GONE);

        // The id, such as ChartWeekPie, is only a log label for shares; the URL uses the shorter
        // WeekPie passed to loadChart.
        shareButton.setOnClickListener(new ChartShareClickListener(this, webView, id));
    }

    /**
     * generate chart load callback
     * @param view             web view to load the chart into
     * @param chartId          chart id parameter for chart request
     * @return callback loading the chart
     */
    private Runnable createChartLoader(WebView view, String chartId) {
        return new ChartLoadRunnable(this, view, chartId);
    }

    /**
     * load chart into web view
     * @param webView          web view to load the chart into
     * @param chartId          query parameter
     */
    final void loadChart(WebView webView, String chartId) {
        // URL shape: base, then /TwoDayLine/, the MAC, the language and a query. For example, with
        // language en it reads <base>/chart/TwoDayLine/<mac>/en/?<AppData.chartCacheStamp>.
        webView.loadUrl(this.chartBaseUrl+"/"+chartId+"/"+this.outlet.getMac()+"/"+this.language+"/?"+ AppData.chartCacheStamp);
    }

}
