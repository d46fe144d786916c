/*
 * Live reading screen for one Bluetooth outlet. It shows watts, volts, amps derived from them and
 * a cost figure, and lets the user switch the outlet. onStart posts pollRunnable after 50 ms, and
 * schedulePoll can post it again. stopPolling removes pending posts and cancels syncTask.
 * startRead stops polling, takes a screen lock and runs InitSettingTask. togglePower and
 * syncDevice run their tasks on the thread pool. The panel methods each leave exactly one of the
 * connecting, no-connection and real-time panels visible.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import cc.tornedex.app.util.WakeLockHelper;

public class BTReadTest extends Activity {
    String macAddress;
    BluetoothDeviceUtil btCommand;
    private TextView wattText;
    private TextView voltText;
    private TextView ampText;
    private TextView costText;
    private LinearLayout connectingPanel;
    private LinearLayout noConnectionPanel;
    private LinearLayout realTimePanel;
    private ImageView powerButton;
    private Handler handler;
    /**
     * Stays -1 until a state is shown. showSwitchState keeps this field and powerOn in step, and
     * any value other than 0 or 1 means the state is unknown.
     */
    private int powerState = -1;
    AsyncTask toggleTask;
    AsyncTask syncTask;
    ProgressDialog progressDialog;

    float watt;
    float volt;

    /**
     * updateViews sets this flag and showConnectError clears it.
     */
    boolean realTimeShown = false;
    boolean powerOn = false;

    /**
     * One instance is reused, so handler.removeCallbacks in stopPolling finds every pending post
     * of it.
     */
    private Runnable pollRunnable = new BTReadRefreshRunnable(this);

    private void setupPowerButton() {
        powerButton.setOnClickListener(new ToggleReadClick(this));
    }

    final void showReadings(float watt, float volt) {
        // Amps are watt / volt. When volt is 0 or negative, amps are 0, which avoids dividing by
        // zero. For example, 110 W at 110 V gives 1.0.
        float amp = volt > 0 ? watt / volt : 0;
        // Watts above 10 show as whole numbers, as do 0, negatives and values under 0.1. Only
        // values from 0.1 to 10 get one decimal, so 5.2 shows "5.2" and 12.4 shows "12".
        if (watt > 10 || watt <= 0 || watt * 10 < 1) {
            wattText.setText(String.format("%.0f", watt));
        } else {
            wattText.setText(String.format("%.1f", watt));
        }
        voltText.setText(String.format("%.0f", volt));
        // Smaller currents get more decimals. Values of 10 or more, 0, negatives and values under
        // 0.01 show whole. Values from 0.1 to under 10 show one decimal. Values from 0.01 to under
        // 0.1 show two, so 5.5 W at 110 V shows "0.05".
        if (amp >= 10 || amp <= 0 || amp * 100 < 1) {
            ampText.setText(String.format("%.0f", amp));
        } else if (amp >= 1 || amp * 10 >= 1) {
            ampText.setText(String.format("%.1f", amp));
        } else {
            ampText.setText(String.format("%.2f", amp));
        }
        // The constants are applied as written, so 1000 W gives 150 × 1 × 3.30 = 495.
        double cost = 150 * watt / 1000 * 3.30;
        costText.setText(String.format("%.0f", cost));
    }

    void showSwitchState(int state) {
        powerState = state;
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

    private void syncDevice(Runnable success) {
        // Each call replaces syncTask, so stopPolling can cancel only the most recent sync.
        syncTask = new ConnectAndReadTask(this, success).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void togglePower(boolean state) {
        // The button image and powerOn change at once, before ToggleStateTask has run.
        showSwitchState(state ? 1 : 0);
        toggleTask = new ToggleStateTask(this, state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void startRead() {
        // Any queued poll and running sync are stopped before the dialog and InitSettingTask
        // start.
        stopPolling();
        progressDialog.setMessage("初始化設定......");
        progressDialog.show();
        WakeLockHelper.acquireScreenLock(this);
        new InitSettingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void schedulePoll(int delay) {
        // delay is in milliseconds. postDelayed does not replace earlier posts, so calling this
        // while a post is pending queues a second run.
        handler.postDelayed(pollRunnable, delay);
    }

    final void refresh() {
        showConnecting();
        // No success callback is passed, so the sync runs with null as its Runnable.
        syncDevice(null);
    }

    /**
     * This removes pending polls and cancels the sync task, but it leaves toggleTask running.
     */
    final void stopPolling() {
        handler.removeCallbacks(pollRunnable);
        if (syncTask != null)
            syncTask.cancel(true);
    }

    final void showConnectError() {
        // The screen falls back to the no-connection panel. State -1 greys out the power button,
        // and the Bluetooth link is dropped.
        showNoConnection();
        realTimeShown = false;
        showSwitchState(-1);
        btCommand.disconnect();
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

    final void updateViews() {
        realTimeShown = true;
        connectingPanel.setVisibility(View.GONE);
        noConnectionPanel.setVisibility(View.GONE);
        realTimePanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btread_test);

        macAddress = getIntent().getStringExtra("mac");
        // Created on the main thread, this Handler uses its looper, so pollRunnable runs on the UI
        // thread.
        handler = new Handler();
        btCommand = new BluetoothDeviceUtil();
        progressDialog = new ProgressDialog(BTReadTest.this);
        progressDialog.setCancelable(false);

        connectingPanel = (LinearLayout) findViewById(R.id.pnlConnecting);
        noConnectionPanel = (LinearLayout) findViewById(R.id.pnlNoConnection);
        realTimePanel = (LinearLayout) findViewById(R.id.pnlRealTime);

        wattText = (TextView) findViewById(R.id.txtRealWatt);
        voltText = (TextView) findViewById(R.id.txtRealVolt);
        ampText = (TextView) findViewById(R.id.txtRealAmp);
        costText = (TextView) findViewById(R.id.txtRealCost);
        powerButton = (ImageView) findViewById(R.id.imgBtnPower);

        ((Button) findViewById(R.id.btnInit)).setOnClickListener(new StartReadClick(this));
        ((Button) findViewById(R.id.btnDisconnect)).setOnClickListener(new StopReadClick(this));

        final ImageView pulseView = (ImageView) findViewById(R.id.imgPulse);
        // The pulse image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) pulseView.getBackground();
        anim.start();
        setupPowerButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first poll runs 50 ms after each start, and stopPolling in onStop removes it if it
        // has not yet run.
        schedulePoll(50);
    }

    @Override
    protected void onStop() {
        // toggleTask is cancelled only here.
        btCommand.disconnect();
        stopPolling();
        if (toggleTask != null)
            toggleTask.cancel(true);
        super.onStop();
    }
}
