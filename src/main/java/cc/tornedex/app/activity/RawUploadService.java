/*
 * A background service that uploads outlet usage over Bluetooth whenever it gets a start command.
 * startSync takes a partial wake lock, registers a discovery receiver and turns Bluetooth on or
 * starts discovery. restartSync then launches RawUploadTask at most once per run, guarded by the
 * shared stopped flag. syncOutlet connects to one outlet by MAC and checks how old each of its
 * timestamps is; for stale ones it uploads week, hour and minute usage to the cloud, sets the
 * clock and sends restart config, saving the outlets when a stamp moved. logBuffer and the message
 * strings collect text during a run, and finishSync puts Bluetooth back as it was, releases the
 * lock and stops the service.
 */
package cc.tornedex.app.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import cc.tornedex.app.json.JAppLogReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.Payload;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.BluetoothDeviceUtil;
import cc.tornedex.app.util.CloudSyncUtil;
import cc.tornedex.app.util.ScheduleSyncManager;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WakeLockHelper;
import cc.tornedex.app.util.WebApiClient;

import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RawUploadService extends Service {
	public static int SYNC_NOTIFY_ID = 2001;
	public static int INSIGHT_NOTIFY_ID = 2002;
	public static final int STOP_COMMAND = 0;
	public static final int START_COMMAND = 1;
	BluetoothAdapter bluetoothAdapter;
	private BluetoothDeviceUtil connectionHelper;
	private CloudSyncUtil cloud;
	private String phoneId;
	Context context;
	List<String> discoveredMacs;
	List<OutletEntry> outlets;
	/**
	 * Holds the latest start id. stopSelf(startId) stops the service only if no newer start
	 * command has arrived since.
	 */
	private int startId;
	/**
	 * Created anew in restartSync, so every isExpired check and stamp in one run uses the same
	 * moment; it is null until the first restartSync.
	 */
	private UtcCalendar stopwatch;
	Account appSettings;
	/**
	 * Collects a per-run text log of each outlet's steps and is cleared in restartSync.
	 */
	String logBuffer = "";
	String outletUpdateMessage = "";
	String scheduleUpdateMessage = "";
	String insightMessage = "";
	/**
	 * Bluetooth's state when the service was created; it decides whether the service turns
	 * Bluetooth on and later turns it back off.
	 */
	boolean wasBluetoothEnabled = false;
	/**
	 * True whenever no run may start a new task: set by finishSync, onDestroy and restartSync, and
	 * cleared by startSync.
	 */
	boolean stopped = false;
	private BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		wasBluetoothEnabled = bluetoothAdapter.isEnabled();
		connectionHelper = new BluetoothDeviceUtil();
		cloud = new CloudSyncUtil(context);
		phoneId = AppUtil.getDeviceId(context);
		discoveredMacs = new ArrayList<>();
		// Loads outlets, schedules and insights only when the static store is still empty, so data
		// already in memory is reused.
		if(OutletStore.getOutlets() == null) {
			OutletStore.loadOutlets(context);
			OutletStore.loadAllSchedules(context);
			OutletStore.loadAllInsights(context);
		}
		if(AppData.timeZones.size() == 0) {
			BaseActivity.loadTimezones(context);
		}
		if(OutletStore.getSettings() == null) {
			OutletStore.loadSettings(context);
		}
		appSettings = OutletStore.getSettings();
		// Any locale code containing "zh" selects Locale.TAIWAN; every other code selects
		// Locale.US.
		AppUtil.setLocale(context, (appSettings.localeCode.toLowerCase().contains("zh"))
				? Locale.TAIWAN : Locale.US);
	}

	@Override
	public void onDestroy() {
		stopped = true;
		disableBluetoothIfNeeded();
		WakeLockHelper.releaseWakeLock();
		try {
			unregisterReceiver(discoveryReceiver);
		} catch(IllegalArgumentException ex) {
			// the receiver is only registered when there are outlets to sync
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		startSync();
		// START_NOT_STICKY: if the system kills the service, it is not restarted until another
		// start command arrives.
		return START_NOT_STICKY;
	}

	private void startSync() {
		WakeLockHelper.acquirePartialLock(context);
		stopped = false;
		try {
			// With no outlets the run ends at once. Otherwise the found-MAC list is cleared before
			// the receiver is registered and Bluetooth is turned on.
			if(OutletStore.getOutlets().size() > 0) {
				discoveredMacs.clear();
				registerDiscoveryReceiver();
				activateBluetooth();
			} else {
				finishSync();
			}
		} catch(Exception ex) {
			logException(context, ex);
			finishSync();
		}
	}

	/**
	 * Sends the full stack trace as an ERR_SVC app event tagged with the app version name.
	 */
	void logException(Context c, Exception x) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		x.printStackTrace(pw);
		writeLog(c, sw.toString());
	}

	private void writeLog(Context c, String log) {
		AppUtil.logAppEvent(c, "ERR_SVC", AppUtil.getAppVersionName(c), log);
	}

	/**
	 * Builds a time from the outlet's offset with createOffsetTime(offset, 4, days), logs it, and
	 * sends its hour with 30 to the device. It returns the device's acknowledgement.
	 */
	private boolean sendRestartConfig(int days, int timeZoneOffset) {
		UtcCalendar now = AppUtil.createOffsetTime(timeZoneOffset, 4, days);
		logBuffer += "(" + now.toString() + ")";
		return connectionHelper.sendDeviceConfigAck(now.getHour(), 30);
	}

	/**
	 * Stamps are epoch minutes, so the thresholds below mean 10080 = one week, 240 = four hours,
	 * 180 = three hours, 5760 = four days and 1440 = one day. Usage uploads need cloudSync; the
	 * clock and restart steps run either way. The return value is true only if the connect and
	 * every upload tried succeeded.
	 */
	boolean syncOutlet(OutletEntry outlet) {
		boolean status = false;
		// set when the weekly, the hourly or any period sync ran
		boolean weekSynced = false;
		boolean hourSynced = false;
		boolean periodSynced = false;
		// set when a timestamp of the outlet changed and the outlets need saving
		boolean changed = false;
		double version = 0;
		// Firmware text that cannot be parsed counts as 0, which is in the below-5.5 range, so
		// those outlets also get their schedules re-verified.
		try { version = Double.parseDouble(outlet.firmware); } catch(Exception rex) { version = 0; }
		try {
			logBuffer += "\n[" + outlet.name + "] ";
			if(connectionHelper.connect(outlet.mac)) {
				logBuffer += "連上：";
				status = true;
				if(appSettings.cloudSync) {
					if(stopwatch.isExpired(outlet.lastPollAt, 10080)) {
						status = syncPeriod("WEEKS", outlet);
						logBuffer += "週" + ((status) ? " OK。" : " ERR。");
						if(status) {
							changed = true;
						}
						periodSynced = true;
						weekSynced = true;
					}
					if(stopwatch.isExpired(outlet.lastReadingAt, 240)) {
						boolean ok = false;
						// After a week sync the link is dropped and the code waits 15 seconds
						// before the hour step. It then reuses a live connection or connects
						// again.
						if(weekSynced) {
							connectionHelper.disconnect();
							AppUtil.sleep(15000);
						}
						if(connectionHelper.isConnected()) {
							ok = syncPeriod("HOURS", outlet);
							logBuffer += "時" + ((ok) ? " OK。" : " ERR。");
						} else {
							if(connectionHelper.connect(outlet.mac)) {
								ok = syncPeriod("HOURS", outlet);
								logBuffer += "時" + ((ok) ? " OK。" : " ERR。");
							} else {
								logBuffer += "時重連 ERR。";
							}
						}
						if(ok) {
							changed = true;
						}
						// A failed hour upload clears status, but clock and restart failures
						// further down never do.
						status = ok && status;
						periodSynced = true;
						hourSynced = true;
					}
					if(stopwatch.isExpired(outlet.lastSyncAt, 180)) {
						boolean ok = false;
						if(hourSynced) {
							connectionHelper.disconnect();
							AppUtil.sleep(15000);
						}
						if(connectionHelper.isConnected()) {
							ok = syncPeriod("MINUTES", outlet);
							logBuffer += "分" + ((ok) ? " OK。" : " ERR。");
						} else {
							if(connectionHelper.connect(outlet.mac)) {
								ok = syncPeriod("MINUTES", outlet);
								logBuffer += "分" + ((ok) ? " OK。" : " ERR。");
							} else {
								logBuffer += "分重連 ERR。";
							}
						}
						if(ok) {
							changed = true;
						}
						status = ok && status;
						periodSynced = true;
					}
				}
				if(stopwatch.isExpired(outlet.updatedAt, 5760)) {
					// periodSynced is set whenever a week, hour or minute sync ran, so the
					// 2-second pause happens after any upload.
					if(weekSynced || hourSynced || periodSynced) { AppUtil.sleep(2000); }
					if(connectionHelper.syncClockAck()) {
						logBuffer += "設時間 OK。";
						outlet.updatedAt = stopwatch.getEpochMinutes();
						changed = true;
					} else {
						logBuffer += "設時間 ERR。";
					}
				}
				if(stopwatch.isExpired(outlet.createdAt, 1440)) {
					if(weekSynced || hourSynced || periodSynced) { AppUtil.sleep(1000); }
					logBuffer += "設重啟 ";
					if(sendRestartConfig(3, outlet.timeZoneOffset)) {
						logBuffer += " OK。";
						outlet.createdAt = stopwatch.getEpochMinutes();
						changed = true;
					} else {
						logBuffer += " ERR。";
					}
					// For firmware from 0 up to but not including 5.5, stored schedules are
					// re-sent during the daily restart step. The result is only logged.
					if(version >= 0 && version < 5.5) {
						List<ScheduleEntry> schedules = OutletStore.getSchedules(outlet.mac);
						if (schedules != null && schedules.size() > 0) {
							logBuffer += "重 sync 時程 ";
							if(!new ScheduleSyncManager(context, connectionHelper, outlet, schedules).verifySchedulesNow()) {
								logBuffer += " ERR。";
							} else {
								logBuffer += " OK。";
							}
						}
					}
				}
				// Outlets are saved only when a stamp advanced. Failed steps keep their old
				// stamps, so the next run tries them again.
				if(changed) {
					OutletStore.saveOutlets(context);
				}
			} else {
				logBuffer += "連不上。";
				status = false;
			}
		} catch(Exception ex) {
			logBuffer += ex.getMessage() + " ";
			status = false;
			logException(context, ex);
		}
		// Disconnects after every outcome, including exceptions and a failed connect.
		connectionHelper.disconnect();
		return status;
	}

	/**
	 * Upper-cases the given MAC but not the stored entries, so a match needs the list to hold
	 * upper-case MACs.
	 */
	boolean isDiscovered(String mac) {
		for(String s : discoveredMacs) {
			if(s.equals(mac.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the data for the chosen period, uploads it, and advances only that period's stamp
	 * when the upload succeeds. An unknown type returns false and changes nothing.
	 */
	private boolean syncPeriod(String type, OutletEntry outlet) {
		boolean status = false;
		if(type.equals("MINUTES")) {
			Payload data = connectionHelper.fetchMinuteData();
			status = cloud.uploadUsage(CloudSyncUtil.unitMinutes, data, outlet, phoneId);
			if(status) {
				outlet.lastSyncAt = stopwatch.getEpochMinutes();
			}
		} else if(type.equals("HOURS")) {
			Payload data = connectionHelper.fetchHourData();
			status = cloud.uploadUsage(CloudSyncUtil.unitHours, data, outlet, phoneId);
			if(status) {
				outlet.lastReadingAt = stopwatch.getEpochMinutes();
			}
		} else if(type.equals("WEEKS")) {
			Payload data = connectionHelper.fetchWeekData();
			status = cloud.uploadUsage(CloudSyncUtil.unitWeeks, data, outlet, phoneId);
			if(status) {
				outlet.lastPollAt = stopwatch.getEpochMinutes();
			}
		}
		return status;
	}

	/**
	 * Posts a LOG_SYNC record as JSON. It returns true only on HTTP 200; exceptions are logged and
	 * give false.
	 */
	boolean uploadLog(String header, String detail) {
		boolean status = false;
		try {
			WebApiClient client = new WebApiClient();
			JAppLogReq req = new JAppLogReq();
			req.PhoneId = phoneId;
			req.LogType = "LOG_SYNC";
			req.Message = header;
			req.Detail = detail;
			String body = new Gson().toJson(req);
			client.postAppLog(body);
			if(client.getResponseCode() == HttpURLConnection.HTTP_OK) {
				status = true;
			}
		} catch(Exception ex) {
			logException(context, ex);
		}
		return status;
	}

	//region Bluetooth Methods
	final void finishSync() {
		// Setting stopped makes restartSync ignore any discovery broadcast that arrives after the
		// run has ended.
		stopped = true;
		discoveredMacs.clear();
		disableBluetoothIfNeeded();
		WakeLockHelper.releaseWakeLock();
		stopSelf(startId);
	}

	private void activateBluetooth() {
		// Turns Bluetooth on when it started off. When it was already on, discovery is started
		// directly.
		if(!wasBluetoothEnabled) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.startDiscovery();
		}
	}

	final void disableBluetoothIfNeeded() {
		// Only turns off Bluetooth that the service itself turned on, and only if it is still on.
		if(!wasBluetoothEnabled && bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.disable();
		}
	}
	//endregion

	//region Syncing Thread
	final void restartSync() {
		// Discovery broadcasts are system-wide: only the first one after startSync starts a task.
		if(stopped) {
			return;
		}
		// stopped is set before the task starts, so a second broadcast arriving meanwhile returns
		// early.
		stopped = true;
		logBuffer = outletUpdateMessage = scheduleUpdateMessage = insightMessage = "";
		stopwatch = new UtcCalendar();
		new RawUploadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void logStatus(String s) {
		logBuffer += s;
	}

	void appendOutletUpdate(String s) {
		outletUpdateMessage += s;
	}

	void appendScheduleUpdate(String s) {
		scheduleUpdateMessage += s;
	}

	final void incrementSyncCount() {
		// The count wraps inside 1001..1500: 1499 becomes 1500, then 1500 becomes 1001. Every call
		// saves the settings.
		if(appSettings.syncCount >= 1500) {
			appSettings.syncCount = 1001;
		} else {
			appSettings.syncCount++;
		}
		OutletStore.saveSettings(context);
	}
	//endregion

	//region Broadcast Receiver Methods
	private void registerDiscoveryReceiver() {
		// Subscribes to adapter state changes as well as discovery started, discovery finished and
		// device found.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(discoveryReceiver, filter);
	}
	//endregion
}
