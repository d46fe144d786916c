/*
 * Tests the background sync and the app's logging with a StandInOutlet and the CloudServerRule
 * server. In that sync, AlarmActionReceiver starts RawUploadService, which works until it stops
 * itself. setUp sets a fixed ANDROID_ID, grants the phone-state permission, resets settings, and
 * registers "Lamp" at the default MAC both in the cloud and in storage. runService fires the
 * receiver, builds the service from the intent it started and polls until the service stops
 * itself. The tests then check what reached the plug, the outlet's timestamps, the notifications
 * and the logs the server received.
 */
package cc.tornedex.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import cc.tornedex.app.CloudServerRule;
import cc.tornedex.app.json.JAppLogReq;
import cc.tornedex.app.json.JGenericLoggingReq;
import cc.tornedex.app.json.JOutlet;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.json.JOutletUsageRawReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AlarmActionReceiver;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WebApiClient;
import cc.tornedex.stubs.StandInOutlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background sync (alarm -> RawUploadService -> RawUploadTask) and the logs, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RawUploadServiceTest {
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();
    private Context ctx;
    private StandInOutlet plug;
    private OutletEntry lamp;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        OutletStore.resetSettings();
        plug = StandInOutlet.install();
        OutletStore.loadOutlets(ctx);
        lamp = register(StandInOutlet.DEFAULT_MAC, "Lamp");
    }

    /** An outlet registered with the cloud and stored on the phone. */
    private OutletEntry register(String mac, String name) {
        JOutletReq req = new JOutletReq();
        req.Outlet = new JOutlet();
        // The cloud gets the MAC with dashes, so "00:11:22:AA:BB:02" becomes "00-11-22-AA-BB-02";
        // the local entry keeps colons, category 21 and firmware 5.6, and is saved so a run
        // reading from storage finds it.
        req.Outlet.Mac = mac.replace(':', '-');
        req.Outlet.Name = name;
        new WebApiClient().postOutlet(new Gson().toJson(req));
        OutletEntry outlet = new OutletEntry(mac, name, 21);
        outlet.firmware = "5.6";
        OutletStore.addOutlet(outlet);
        OutletStore.saveOutlets(ctx);
        return outlet;
    }

    /** The alarm fires: its receiver starts the service, which runs until it stops itself. */
    private RawUploadService runService(boolean homeClosed) throws Exception {
        // onReceive is called directly; its effect is checked as the next service the application
        // was asked to start.
        new AlarmActionReceiver().onReceive(ctx, new Intent(ctx, AlarmActionReceiver.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RawUploadService.class.getName(), started.getComponent().getClassName());
        // create() then startCommand(0, 1), that is flags 0 and start id 1, runs the service as
        // the system would for one start request.
        final RawUploadService service = Robolectric.buildService(RawUploadService.class, started)
                .create().startCommand(0, 1).get();
        if (homeClosed) {
            OutletStore.resetSettings(); // what MainActivity.onDestroy does while the run goes on
        }
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /**
     * Polls up to 60 seconds, idling the main looper every 20 ms so callbacks that background
     * tasks post to it get to run; it fails with "timed out" when the deadline passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first app log of the given type that the server received, or null if there is
     * none.
     */
    private JAppLogReq findLog(String type) {
        for (JAppLogReq log : cloud.server.appLogs()) {
            if (type.equals(log.LogType)) return log;
        }
        return null;
    }

    @Test
    public void syncRunUploadsUsageAndPullsInsights() throws Exception {
        // Every minute slot of the plug holds a reading, so there is minute usage to upload.
        Arrays.fill(plug.minuteWatt, 600);
        Arrays.fill(plug.minuteVolt, 1100);
        // week and hour usage were read just now: only the minute series is due
        long now = new UtcCalendar().getEpochMinutes();
        lamp.lastPollAt = lamp.lastReadingAt = now;
        // old firmware: its schedules are written again with the daily config
        lamp.firmware = "5.4";
        lamp.timeZoneName = "Taipei Standard Time"; // UTC+8
        ScheduleEntry noon = new ScheduleEntry("Noon", 12, 0, 13, 0);
        // Day 3, Wednesday, which the sync below must write as one UTC slot.
        noon.addDay(3);
        OutletStore.getOrCreateSchedules(lamp.mac).add(noon);
        OutletStore.saveSchedules(ctx, lamp.mac);
        OutletStore.saveOutlets(ctx);
        AppData.reset(); // the home screen was closed before the alarm fired
        // a second outlet, out of range, whose usage the cloud already has
        OutletEntry fan = register("00:11:22:AA:BB:02", "Fan");
        JOutletUsageRawReq usage = new JOutletUsageRawReq();
        usage.Mac = fan.getMac();
        usage.MinuteWatt = "35.0|40.0|";
        new WebApiClient().postOutletUsage(new Gson().toJson(usage));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before the run, so the run has to switch it on and then off again.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);

        runService(false);

        // Bluetooth was switched on for the run and off again
        assertTrue(plug.commands.contains(0x50));
        assertFalse(plug.commands.contains(0x52));
        assertFalse(plug.commands.contains(0x54));
        assertFalse(adapter.isEnabled());
        // minute usage uploaded, clock and daily config sent; each stamp moved
        assertTrue(lamp.lastSyncAt >= now);
        // lastPollAt was already now, so it stays unchanged.
        assertEquals(now, lamp.lastPollAt);
        assertTrue(lamp.updatedAt >= now && lamp.createdAt >= now);
        assertTrue(plug.configHour >= 0);
        assertEquals(1, plug.weekSlots.size()); // Wed 12:00-13:00 at UTC+8 is Wed 04:00-05:00 UTC
        assertArrayEquals(new byte[]{0, 3, 4, 0, 0, 3, 5, 0}, plug.weekSlots.get(0));
        assertNull(findLog("ERR_SVC"));
        // Fan was never reached, so its sync stamp stays 0.
        assertEquals(0, fan.lastSyncAt);
        // the insights the server worked out from the usage were pulled and notified, for both
        assertTrue(OutletStore.hasInsights(lamp.mac) && OutletStore.hasInsights(fan.mac));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String insights = shadowOf(nm).getNotification(RawUploadService.INSIGHT_NOTIFY_ID)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(insights, insights.contains("[Lamp]") && insights.contains("[Fan]"));
        String upload = shadowOf(nm).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(upload, upload.contains("重 sync 時程  OK。"));
        assertEquals(1002, OutletStore.getSettings().syncCount);
        // The sync report names the lamp by its dashed MAC in Detail and by name in Message.
        JAppLogReq report = findLog("LOG_SYNC");
        assertNotNull(report);
        assertTrue(report.Detail.contains("00-11-22-AA-BB-01"));
        assertTrue(report.Message.contains("[Lamp]"));
    }

    @Test
    public void outletNotFoundIsSkippedAndRunFinishes() throws Exception {
        // The plug does not answer, and settings are reset while the service runs; the run must
        // still stop itself.
        plug.reachable = false;
        runService(true);

        // Nothing reached the plug, so none of the lamp's stamps moved.
        assertTrue(plug.commands.isEmpty());
        assertEquals(0, lamp.lastSyncAt);
        assertEquals(0, lamp.updatedAt);
        // Bluetooth was on before the run and stays on
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // a later discovery by someone else (the search screen) starts no second run
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count of tasks on the AsyncTask pool, taken before the discovery broadcast; an equal
        // count afterwards means the broadcast queued no task.
        long tasks = pool.getTaskCount();
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tasks, pool.getTaskCount());
    }

    @Test
    public void eventsAndErrorsReachTheLogs() throws Exception {
        // A logged-in account with an email; the three events that follow and the async error
        // report should all reach the server.
        Account account = OutletStore.loadSettings(ctx);
        account.loggedIn = true;
        account.email = "amy@example.com";
        AppUtil.logAppLaunched(ctx);
        AppUtil.logPowerClicked(ctx, lamp.getMac());
        AppUtil.logWebViewShared(ctx, lamp.getMac(), "WEEKS");
        AppUtil.reportErrorAsync(ctx, new IllegalStateException("boom"));

        // Each analysis log must carry the account's email, and the types are sorted before the
        // comparison, so it does not depend on arrival order.
        waitFor(() -> cloud.server.analysisLogs().size() == 3 && findLog("ERR_APP") != null);
        for (JGenericLoggingReq log : cloud.server.analysisLogs()) {
            assertEquals("amy@example.com", log.Email);
        }
        assertEquals(Arrays.asList("AppLaunched", "PowerClicked", "WebViewShared"), Arrays.asList(
                cloud.server.analysisLogs().stream().map(l -> l.LogType).sorted().toArray()));
        assertTrue(findLog("ERR_APP").Detail.contains("boom"));
    }
}
