/*
 * Test screen for sending commands to one Bluetooth outlet whose MAC address comes from the "mac"
 * intent extra. onStart opens a connection through a ConnectTask. onStop cancels the tracked task,
 * disconnects btCommand and dismisses the dialog, so every start reconnects. Each button listener
 * holds this activity and calls back into runWithProgress or loadInfo. Both show the shared
 * non-cancelable progressDialog and then start a task on the thread pool, so several tasks can run
 * at the same time.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import cc.tornedex.app.util.BluetoothReceiveTask;

public class BTCommandTest extends Activity {
    String macAddress;
    BluetoothDeviceUtil btCommand;
    BluetoothReceiveTask readTask;
    /**
     * Holds the latest task started by runWithProgress or connect, and onStop cancels that one.
     */
    AsyncTask task;
    ProgressDialog progressDialog;

    TextView timeText;
    TextView firmwareText;
    TextView deviceSettingText;
    private TextView macText;

    private void setupButtons() {
        findViewById(R.id.btnSetTime).setOnClickListener(new TimeSettingClickListener(this));
        findViewById(R.id.btnReadTime).setOnClickListener(new ReadTimeClickListener(this));
        findViewById(R.id.btnSetDevice).setOnClickListener(new SetupDeviceClick(this));
        findViewById(R.id.btnReadDevice).setOnClickListener(new ReadDeviceClick(this));
        findViewById(R.id.btnOn).setOnClickListener(new PowerOnClick(this));
        findViewById(R.id.btnOff).setOnClickListener(new PowerOffClick(this));
        findViewById(R.id.btnCusCmd).setOnClickListener(new CustomCommandClick(this));
    }

    /**
     * The dialog always shows the connecting text, whatever message is passed. message, the
     * expected responseLength and success go to BTConnectTask, which gets macAddress as its
     * execute argument.
     */
    final void runWithProgress(String message, int responseLength, Runnable success) {
        progressDialog.setMessage("連線中...");
        progressDialog.show();
        task = new BTConnectTask(this, btCommand, responseLength, message, success).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, macAddress);
    }

    private void connect() {
        progressDialog.setMessage("連線中...");
        progressDialog.show();
        task = new ConnectTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void loadInfo() {
        progressDialog.setMessage("讀取資料...");
        progressDialog.show();
        new LoadInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btcommand_test);

        // This value is shown in the MAC label and passed as-is to BTConnectTask, so it is null
        // when the starter sent no "mac" extra.
        macAddress = getIntent().getStringExtra("mac");

        btCommand = new BluetoothDeviceUtil();
        progressDialog = new ProgressDialog(BTCommandTest.this);
        progressDialog.setCancelable(false);

        macText = (TextView) findViewById(R.id.txtMac);
        deviceSettingText = (TextView) findViewById(R.id.txtDeviceSetting);
        firmwareText = (TextView) findViewById(R.id.txtFirmware);
        timeText = (TextView) findViewById(R.id.txtTime);
        macText.setText("Mac: " + macAddress);

        setupButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        connect();
    }

    @Override
    protected void onStop() {
        if (task != null)
            task.cancel(true);
        btCommand.disconnect();
        progressDialog.dismiss();
        super.onStop();
    }
}
