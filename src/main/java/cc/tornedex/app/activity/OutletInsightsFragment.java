/*
 * Builds a vertical list of InsightView panels, one per insight stored for the outlet currently
 * selected in OutletActivity, and reloads them on demand. onCreateView asks OutletStore for the
 * insights keyed by the outlet's MAC and gives each panel its own URL and a share callback. It
 * then loads them all through refreshInsights and clears the upload service's insight
 * notification. onCreateOptionsMenu keeps the reload menu item, which is handed to each panel, and
 * choosing it refreshes every panel again.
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
import android.widget.LinearLayout;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.InsightEntry;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.view.InsightView;

import java.util.List;

public class OutletInsightsFragment extends Fragment {
    /**
     * The server root comes from the "tornedex.server" system property, with a fixed default when
     * the property is unset, so the insight endpoints can be pointed elsewhere without code
     * changes.
     */
    private String insightBaseUrl = System.getProperty("tornedex.server", "https://insights.example") + "/insight";

    private String language = "en";
    private MenuItem reloadItem;
    private LinearLayout insightList;

    //==============================================================================================
    // Initialize the Instance pattern
    public static OutletInsightsFragment newInstance() {
        OutletInsightsFragment fragment = new OutletInsightsFragment();
        return fragment;
    }

    //==============================================================================================
    // Constructor
    public OutletInsightsFragment() {
    }

    private InsightView createInsightView (String url, Runnable runnable) {
        InsightView iv = new InsightView(getActivity());
        // The panel gets whatever reloadItem holds at the moment it is created.
        iv.setup(url, reloadItem, runnable);
        return iv;
    }

    /**
     * Casts every child to InsightView, so pnlInsightList must never hold any other kind of view.
     */
    private void refreshInsights (){
        final int count = insightList.getChildCount();
        for (int i = 0; i < count; i++) {
            final InsightView insight = (InsightView) insightList.getChildAt(i);

            insight.refresh();
        }
    }

    //==============================================================================================
    // Activity Event listeners
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items that other fragments in the same activity added, leaving only
        // this page's menu.
        menu.clear();
        inflater.inflate(R.menu.outlet_usage, menu);

        // Scans the inflated items to find the reload action so it can be shared with the panels.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_reload_chart) {
                this.reloadItem = item;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads a static selection, so OutletActivity must have set selectedOutlet before this
        // view is built.
        final OutletEntry outlet = OutletActivity.selectedOutlet;

        language = AppData.languageCode;

        List<InsightEntry> insights = OutletStore.getInsights(outlet.mac);

        View view = inflater.inflate(R.layout.outlet_page_insights, container, false);

        insightList = (LinearLayout) view.findViewById(R.id.pnlInsightList);

        for (InsightEntry insight : insights) {
            final String insightType = insight.insightType;

            // Each URL has the form base/insightType/mac/language/, with a trailing slash, so an
            // insight type "power" on outlet mac M in English gives base/power/M/en/.
            InsightView iv = createInsightView(
                    String.format("%s/%s/%s/%s/", insightBaseUrl, insight.insightType, outlet.getMac(), language),
                    null);
            // The insight type doubles as the id that ShareClickListener logs when the panel is
            // shared.
            iv.setOnShareClickCallback(new ShareClickListener(this, outlet, insightType));

            insightList.addView(iv);
        }
        // Loads every panel once right after they are added, because the view is only created at
        // this point.
        refreshInsights();

        // Opening this page clears the upload service's new-insights notification.
        AppUtil.cancelNotification(getActivity(), RawUploadService.INSIGHT_NOTIFY_ID);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        switch (item.getItemId()) {
            // Re-requests all panels rather than just one.
            case R.id.action_reload_chart:
                this.refreshInsights();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
