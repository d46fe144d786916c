/*
 * Drives one outlet's home page through a loop of runnables posted on a handler, gated by
 * visibility: setVisibleToUser starts the loop once when the page is both shown and resumed, and
 * cancelPendingTasks stops it before any command that needs the Bluetooth link. reconnect starts a
 * ConnectionProbeTask kept in currentTask, while power switches and usage uploads run as
 * pendingTask. Both run on the pool executor, and the package-visible methods and fields let those
 * tasks and runnables update the page. Linked users and devices load once per view when a network
 * is up, and the location client follows onStart and onStop.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;

import cc.tornedex.app.R;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import cc.tornedex.app.util.WakeLockHelper;

/**
 * Home page of an outlet: live readings and the power button while the page is visible, the
 * users and devices linked to the outlet, and a menu to open the outlet's settings, upload its
 * usage or remove it. The outlet and its Bluetooth helper are OutletActivity's.
 */
public class OutletFragment extends Fragment {
    /**
     * Read from OutletActivity.selectedOutlet in onCreate; its mac addresses every Bluetooth
     * command, and its estimateHours and electricityRate feed the cost figure.
     */
    OutletEntry outlet;
    /**
     * PowerToggleTask connects it before each switch, and onDisconnected drops its link.
     */
    BluetoothDeviceUtil deviceController;
    Activity activity;
    TextView notesUsersText;
    TextView notesDevicesText;
    private TextView wattText;
    private TextView voltText;
    private TextView ampText;
    private TextView costText;
    private LinearLayout connectingPanel;
    private LinearLayout noConnectionPanel;
    private LinearLayout realTimePanel;
    private ImageView powerButton;
    /**
     * A Handler made with no looper binds to the looper of the thread that creates it; every poll
     * step is posted through it, and cancelPendingTasks removes both runnables from it.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new RefreshRunnable(this);
    private final Runnable updateRunnable = new UpdateRunnable(this);
    /**
     * Only currentTask, the probe set by reconnect, is cancelled by cancelPendingTasks;
     * pendingTask, a switch or an upload, is left to finish on its own.
     */
    AsyncTask currentTask;
    AsyncTask pendingTask;
    ProgressDialog progressDialog;
    LocationClient locationClient;
    Location lastLocation;

    float watt;
    float voltage;
    boolean started = false;
    /**
     * True only while the page is both shown in the pager and resumed; PowerToggleTask checks it
     * before polling again.
     */
    boolean visibleToUser = false;
    /**
     * Set by showRealTime and cleared by onDisconnected and by each new view; while it is false,
     * reconnect shows the connecting panel and the power button ignores taps.
     */
    boolean realTimeMode = false;
    boolean powerOn = false;
    /**
     * Milliseconds for scheduleRefresh; PowerToggleTask uses the 50 ms delay to read the outlet
     * again right after a switch.
     */
    int slowRefreshDelay = 3500;
    int fastRefreshDelay = 50;

    public static OutletFragment newInstance() {
        return new OutletFragment();
    }

    public OutletFragment() {
    }

    /**
     * The pager calls this when the page is shown or left. Only a resumed page polls; onResume
     * starts the polling of a page that was shown before it resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setVisibleToUser(isVisibleToUser && isResumed());
    }

    /**
     * Polling starts when the page becomes visible and stops when it is left, so the schedule sync
     * never shares the outlet's link with a probe.
     */
    private void setVisibleToUser(boolean visible) {
        if (visible && !visibleToUser) {
            handler.post(updateRunnable);
        } else if (!visible) {
            cancelPendingTasks();
        }
        visibleToUser = visible;
    }

    final void scheduleRefresh(int delay) {
        // Removing first keeps at most one refresh queued, so repeated calls reschedule rather
        // than stack up; for example, calls with 3500 and then 50 leave only the 50 ms run.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

    final void reconnect() {
        // In real-time mode the readings panel stays up during the probe, so a reconnect from a
        // live page does not switch to the connecting panel.
        if (!realTimeMode)
            showConnecting();
        currentTask = new ConnectionProbeTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void cancelPendingTasks() {
        // Both queued runnables are cleared, and the probe is cancelled with interruption.
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(refreshRunnable);
        if (currentTask != null)
            currentTask.cancel(true);
    }

    /**
     * Formats as BTReadTest.showReadings does. The cost uses the outlet's estimated hours and
     * electricity rate, e.g. 200 W at 150 hours and 3.30 gives 99.
     */
    final void updateReadings(float watt, float volt) {
        // Current is power over voltage, and 0 when no voltage is read, which avoids a division by
        // zero; for example, 110 W at 220 V gives 0.5 A.
        float amp = volt > 0 ? watt / volt : 0;
        // Watts get one decimal only from 0.1 up to 10; for example, 5.43 shows "5.4", 42.7 shows
        // "43" and 0.04 shows "0".
        if (watt > 10 || watt <= 0 || watt * 10 < 1) {
            wattText.setText(String.format("%.0f", watt));
        } else {
            wattText.setText(String.format("%.1f", watt));
        }
        voltText.setText(String.format("%.0f", volt));
        // Amps from 0.01 up to 0.1 get two decimals and up to 10 get one; for example, 0.05 shows
        // "0.05", 0.5 shows "0.5", 15 shows "15" and 0.005 shows "0".
        if (amp >= 10 || amp <= 0 || amp * 100 < 1) {
            ampText.setText(String.format("%.0f", amp));
        } else if (amp >= 1 || amp * 10 >= 1) {
            ampText.setText(String.format("%.1f", amp));
        } else {
            ampText.setText(String.format("%.2f", amp));
        }
        // Dividing by 1000 turns watts into kilowatts, so the figure is kWh over estimateHours
        // times the rate, rounded to a whole number.
        double cost = outlet.estimateHours * watt / 1000 * outlet.electricityRate;
        costText.setText(String.format("%.0f", cost));
    }

    /**
     * 1 is on, 0 is off; any other state shows the disabled icon and counts as off.
     */
    final void setPowerState(int state) {
        if (state == 1) {
            powerButton.setImageResource(R.drawable.img_power_on);
            powerOn = true;
        } else if (state == 0) {
            powerButton.setImageResource(R.drawable.img_power_off);
            powerOn = false;
        } else {
            powerButton.setImageResource(R.drawable.img_power_disable);
            powerOn = false;
        }
    }

    /**
     * The icon shows the requested state at once. Polling stops while the command runs on the
     * shared link; PowerToggleTask resumes it.
     */
    final void togglePower(boolean on) {
        cancelPendingTasks();
        setPowerState(on ? 1 : 0);
        // Kept in pendingTask so the power button ignores taps until the switch finishes.
        pendingTask = new PowerToggleTask(this, on).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Polling stops first, so no probe runs alongside the upload; UsageUploadTask resumes it.
     */
    final void uploadUsage() {
        cancelPendingTasks();
        progressDialog.setMessage(getString(R.string.outlet_home_progress_upload));
        progressDialog.show();
        WakeLockHelper.acquireScreenLock(activity);
        pendingTask = new UsageUploadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the outlet with its saved schedules and insights, tells the cloud when cloud sync is
     * on, and closes the outlet's pages.
     */
    final void removeOutlet() {
        cancelPendingTasks();
        OutletStore.removeOutlet(activity, outlet, true);
        // The application context is passed because this activity finishes at once while the task
        // may still be running.
        if (OutletStore.getSettings().cloudSync)
            new OutletDisassociateTask(activity.getApplicationContext(), outlet.getMac()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        activity.finish();
    }

    final void onDisconnected() {
        // After this, realTimeMode is false, so the next reconnect shows the connecting panel and
        // the power button stays inert; state -1 also leaves powerOn false.
        showNoConnection();
        realTimeMode = false;
        setPowerState(-1);
        deviceController.disconnect();
    }

    private void showConnecting() {
        connectingPanel.setVisibility(View.VISIBLE);
        noConnectionPanel.setVisibility(View.GONE);
        realTimePanel.setVisibility(View.GONE);
    }

    private void showNoConnection() {
        connectingPanel.setVisibility(View.GONE);
        noConnectionPanel.setVisibility(View.VISIBLE);
        realTimePanel.setVisibility(View.GONE);
    }

    final void showRealTime() {
        // The only place that sets realTimeMode to true; from here on, reconnect keeps this panel
        // visible and the power button accepts taps.
        realTimeMode = true;
        connectingPanel.setVisibility(View.GONE);
        noConnectionPanel.setVisibility(View.GONE);
        realTimePanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        outlet = OutletActivity.selectedOutlet;
        deviceController = OutletActivity.helper;
        progressDialog = new ProgressDialog(activity);
        // The user cannot dismiss the dialog, so it stays until the code dismisses it.
        progressDialog.setCancelable(false);
        locationClient = new LocationClient(activity, new ClientConnectedListener(this), new ConnectionFailedListener(this));
        // Needed so that onCreateOptionsMenu is called for this page.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outlet_page_home, container, false);

        connectingPanel = (LinearLayout) view.findViewById(R.id.pnlConnecting);
        noConnectionPanel = (LinearLayout) view.findViewById(R.id.pnlNoConnection);
        realTimePanel = (LinearLayout) view.findViewById(R.id.pnlRealTime);

        wattText = (TextView) view.findViewById(R.id.txtRealWatt);
        voltText = (TextView) view.findViewById(R.id.txtRealVolt);
        ampText = (TextView) view.findViewById(R.id.txtRealAmp);
        costText = (TextView) view.findViewById(R.id.txtRealCost);
        powerButton = (ImageView) view.findViewById(R.id.imgBtnPower);
        notesUsersText = (TextView) view.findViewById(R.id.txtNotesUsers);
        notesDevicesText = (TextView) view.findViewById(R.id.txtNotesDevices);

        ImageView pulseView = (ImageView) view.findViewById(R.id.imgPulse);
        AnimationDrawable anim = (AnimationDrawable) pulseView.getBackground();
        anim.start();
        // A new view starts on the connecting panel.
        realTimeMode = false;
        powerButton.setOnClickListener(new PowerButtonClickListener(this));

        // Without a network, the users and devices notes are not loaded for this view.
        if (AppUtil.isNetworkAvailable(activity))
            new LinkedInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        locationClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint keeps the pager's last hint, so a page that is off screen stays idle
        // after resuming.
        setVisibleToUser(getUserVisibleHint());
    }

    @Override
    public void onPause() {
        // Polling stops before super.onPause, so no poll or probe runs on the link while the page
        // is paused.
        setVisibleToUser(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        locationClient.disconnect();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that the activity or another page added, so only this page's
        // outlet_home items show.
        menu.clear();
        inflater.inflate(R.menu.outlet_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_outlet_setting:
                Intent intent = new Intent(activity, OutletSettingActivity.class);
                intent.putExtra(OutletSettingActivity.extraMac, outlet.mac);
                startActivity(intent);
                return true;
            case R.id.action_upload_usage:
                uploadUsage();
                return true;
            case R.id.action_remove_outlet:
                // Nothing is removed until the dialog's confirm choice runs RemoveOutletRunnable.
                AppUtil.createDialog(activity
                        , getString(R.string.outlet_home_alert_remove_ttl)
                        , getString(R.string.outlet_home_alert_remove_msg)
                        , getString(R.string.dialog_btn_confirm)
                        , getString(R.string.dialog_btn_cancel)
                        , new RemoveOutletRunnable(this)
                        , null
                ).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
