/*
 * Detail screen for one stored outlet, chosen by the "position" intent extra and shown as tabbed
 * ViewPager pages. onCreate loads the outlet into the static selectedOutlet and creates the static
 * Bluetooth helper. It then either shows an error dialog or sets up the pager. The static
 * schedulesSynced flag decides whether leaving needs confirmation. onStart shows a no-network hint
 * when no network is available, and onStop disconnects helper.
 */
package cc.tornedex.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.OutletPagerAdapter;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import com.astuetz.PagerSlidingTabStrip;

public class OutletActivity extends BaseActivity {
    /**
     * Static and replaced on every onCreate, so it holds the outlet of the most recently created
     * instance.
     */
    public static OutletEntry selectedOutlet;
    public static String positionExtra = "position";
    /**
     * Set back to true on each onCreate that finds a valid outlet. While it is false, Back and Up
     * ask before leaving.
     */
    public static boolean schedulesSynced = true;
    public static boolean cloudSynced = true;
    public static BluetoothDeviceUtil helper;

    private View noNetworkPanel;
    ProgressDialog progressDialog;
    private int outletIndex = 0;

    /**
     * Back and Up both lead here. With the schedules synced, the normal back runs; with unsynced
     * schedules, leaving needs confirmation.
     */
    private void confirmLeave() {
        if (schedulesSynced) {
            super.onBackPressed();
        } else {
            AppUtil.createDialog(activity
                    , getString(R.string.outlet_root_alert_exit_ttl)
                    , getString(R.string.outlet_root_alert_exit_msg)
                    , getString(R.string.dialog_btn_confirm)
                    , getString(R.string.dialog_btn_cancel)
                    , new RestoreSchedulesRunnable(this)
                    , null
            ).show();
        }
    }

    private void setupPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_outlet);
        pager.setAdapter(new OutletPagerAdapter(getSupportFragmentManager(), activity, outletIndex));

        // When hasUnmatchedInsight returns true for this MAC and 1440, the pager opens at index 3,
        // the fourth page, instead of the first.
        if (OutletStore.hasUnmatchedInsight(selectedOutlet.mac, 1440)) {
            pager.setCurrentItem(3);
        }
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabs);
        // The strip is attached after the pager has its adapter and current item, so it starts on
        // the matching tab.
        tabStrip.setViewPager(pager);
        // The strip replaces the pager's listener, so the listener is set on the strip.
        tabStrip.setOnPageChangeListener(new OutletPageChangeListener(this));
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outlet_pager);

        requestBluetooth();

        // When the extra is absent, the index defaults to 0, the first outlet.
        outletIndex = getIntent().getIntExtra(positionExtra, 0);
        selectedOutlet = OutletStore.getOutlet(outletIndex);
        helper = new BluetoothDeviceUtil();
        // A missing outlet, or one without a MAC, gets only the error dialog. The pager is not
        // built, and confirming runs FinishOutletRunnable.
        if (selectedOutlet == null || AppUtil.isNullOrEmpty(selectedOutlet.mac)) {
            AppUtil.createDialog(activity
                    , getString(R.string.outlet_root_alert_err_ttl)
                    , getString(R.string.outlet_root_alert_err_msg)
                    , getString(R.string.dialog_btn_confirm)
                    , new FinishOutletRunnable(this)
            ).show();
        } else {
            setTitle(selectedOutlet.name);
            schedulesSynced = true;
            setupPager();
        }
        // These are set on both paths, so onStart can use the panel and the dialog exists even
        // after the error dialog.
        noNetworkPanel = findViewById(R.id.pnlNoNetworkHint);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmLeave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs on each start, so the hint follows network changes made while the screen
        // was hidden.
        noNetworkPanel.setVisibility(AppUtil.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because helper is static, this disconnects the instance made by the latest onCreate.
        helper.disconnect();
    }
}
