/*
 * Tests OutletActivity's first tab, with StandInOutlet installed as the device and CloudServerRule
 * as the server. setUp gives the phone the id "phone-1" and saves one outlet at the default MAC,
 * which open() reaches as position 0. link() posts a cloud record tying that outlet to a user and
 * to "phone-1", so notes appear and unlinking can be checked. The device's reachable flag and
 * helper.disconnect() are used together to make the next command fail. This class does not extend
 * HomeTestBase, so it has its own waitFor with an option to freeze the clock.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cc.tornedex.app.CloudServerRule;
import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutlet;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.json.JUser;
import cc.tornedex.app.json.JUserDevice;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.WebApiClient;
import cc.tornedex.stubs.StandInOutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The outlet's home page (OutletFragment, the first tab of OutletActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OutletHomeTest {
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();
    private StandInOutlet device;
    private OutletEntry outlet;
    private OutletActivity activity;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This id is the one the cloud links to the outlet. The removal test waits until the
        // linked info no longer contains it.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        device = StandInOutlet.install();
        // The readings are in tenths: 2000 is shown as 200 W and 2200 as 220 V.
        device.wattTenths = 2000;
        device.voltTenths = 2200;
        // Loading first starts the store from what is saved. Saving after the add lets the
        // activity find the outlet at position 0.
        OutletStore.loadOutlets(ctx);
        outlet = new OutletEntry(StandInOutlet.DEFAULT_MAC, "Desk lamp", 21);
        OutletStore.addOutlet(outlet);
        OutletStore.saveOutlets(ctx);
    }

    private void open() {
        activity = Robolectric.buildActivity(OutletActivity.class,
                new Intent().putExtra(OutletActivity.positionExtra, 0)).setup().get();
    }

    /** Runs the main looper (moving its clock on when advance is set) until done holds. */
    private static void waitFor(Callable<Boolean> done, boolean advance) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (advance) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
    }

    /**
     * Presses OK on the latest alert, then runs the work that OK posted.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int powerIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgBtnPower)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The device model sent here appears in the notes panel; the user's name appears there too.
     */
    private void link() {
        JOutletReq req = new JOutletReq();
        req.Outlet = new JOutlet();
        req.Outlet.Mac = outlet.getMac();
        req.User = new JUser();
        req.User.FullName = "Amy Chen";
        req.User.Email = "amy@example.com";
        req.UserDevice = new JUserDevice();
        req.UserDevice.DeviceId = "phone-1";
        req.UserDevice.Model = "htc_one";
        new WebApiClient().postOutlet(new Gson().toJson(req));
    }

    @Test
    public void showsReadingsLinksAndSwitchesPower() throws Exception {
        link();
        open();
        // Readings and cloud notes arrive separately, so the wait covers both of them.
        waitFor(() -> shown(R.id.pnlRealTime) && text(R.id.txtNotesDevices).length() > 0, true);
        assertFalse(shown(R.id.pnlConnecting));
        assertEquals("200", text(R.id.txtRealWatt));
        assertEquals("220", text(R.id.txtRealVolt));
        // 200 W / 220 V ≈ 0.909 A, which is shown with one decimal as "0.9".
        assertEquals("0.9", text(R.id.txtRealAmp));
        // 150 hours * 0.2 kW * 3.3 per kWh
        assertEquals("99", text(R.id.txtRealCost));
        assertEquals(R.drawable.img_power_on, powerIcon());
        assertEquals("Amy Chen", text(R.id.txtNotesUsers));
        // The model posted by link() as "htc_one" is shown reformatted, not as it was sent.
        assertEquals("HTC/ ONE", text(R.id.txtNotesDevices));
        // The first good probe set the outlet's clock and stamped it in updatedAt only.
        assertTrue(device.commands.contains(0x02));
        assertTrue(outlet.updatedAt > 0);
        assertEquals(0, outlet.createdAt);

        View power = activity.findViewById(R.id.imgBtnPower);
        // The icon flips as soon as the button is clicked, before the device has acted. The waits
        // below then check the relay, the analysis log and the next reading.
        power.performClick();
        assertEquals(R.drawable.img_power_off, powerIcon());
        waitFor(() -> !device.relayOn && cloud.server.analysisLogs().size() > 0, true);
        assertEquals("PowerClicked", cloud.server.analysisLogs().get(0).LogType);
        // With the relay off, the next reading shows 0 W.
        waitFor(() -> shown(R.id.pnlRealTime) && text(R.id.txtRealWatt).equals("0"), true);

        power.performClick();
        waitFor(() -> device.relayOn && text(R.id.txtRealWatt).equals("200"), true);
        assertEquals(R.drawable.img_power_on, powerIcon());

        // When the command cannot reach the outlet, the icon goes back.
        device.reachable = false;
        OutletActivity.helper.disconnect();
        power.performClick();
        assertEquals(R.drawable.img_power_off, powerIcon());
        // The clock is held still while waiting. The icon's return to "on" therefore has to come
        // from the failed command rather than a later poll, and the relay stays on.
        waitFor(() -> powerIcon() == R.drawable.img_power_on, false);
        assertTrue(device.relayOn);
    }

    @Test
    public void showsNoConnectionWhenTheOutletDoesNotAnswer() throws Exception {
        // The device is unreachable from the start, so the first probe fails.
        device.reachable = false;
        open();
        waitFor(() -> shown(R.id.pnlNoConnection), true);
        assertFalse(shown(R.id.pnlRealTime));
        assertEquals(R.drawable.img_power_disable, powerIcon());
        // The power button does nothing without a connection.
        activity.findViewById(R.id.imgBtnPower).performClick();
        assertEquals(R.drawable.img_power_disable, powerIcon());
        assertFalse(device.commands.contains(0x14));

        // The next poll finds the outlet again.
        device.reachable = true;
        waitFor(() -> shown(R.id.pnlRealTime), true);
        assertEquals("200", text(R.id.txtRealWatt));
    }

    @Test
    public void menuOpensSettingsUploadsUsageAndRemovesTheOutlet() throws Exception {
        link();
        open();
        final WebApiClient api = new WebApiClient();
        // Out of range: the upload fails with the connection message and sends nothing.
        device.reachable = false;
        OutletActivity.helper.disconnect();
        shadowOf(activity).clickMenuItem(R.id.action_upload_usage);
        // The wait ends once the latest dialog is no longer the progress dialog, meaning the
        // result message has replaced it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), true);
        assertEquals("插座連線不到。\n\n上傳未成功。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(api.getOutletInsights(outlet.getMac()).contains("InsightType"));
        device.reachable = true;
        // The upload reads the week, hour and minute series from the outlet and posts each.
        shadowOf(activity).clickMenuItem(R.id.action_upload_usage);
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), true);
        assertEquals("上傳成功。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The device's command log must contain all three of these codes.
        assertTrue(device.commands.containsAll(Arrays.asList(0x54, 0x52, 0x50)));
        assertTrue(api.getOutletInsights(outlet.getMac()).contains("InsightType"));
        waitFor(() -> shown(R.id.pnlRealTime), true);

        shadowOf(activity).clickMenuItem(R.id.action_outlet_setting);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutletSettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is given the outlet's MAC as an extra.
        assertEquals(outlet.mac, next.getStringExtra(OutletSettingActivity.extraMac));

        shadowOf(activity).clickMenuItem(R.id.action_remove_outlet);
        // OK on the confirmation removes the outlet and finishes the screen.
        confirm();
        assertTrue(activity.isFinishing());
        assertNull(OutletStore.findOutlet(outlet.mac));
        // Reloading from storage shows the removal was saved, not just made in memory.
        OutletStore.loadOutlets(activity);
        assertEquals(0, OutletStore.getOutlets().size());
        // The cloud no longer links this phone to the outlet.
        waitFor(() -> !api.getOutletLinkedInfo(outlet.getMac()).contains("phone-1"), true);
    }

    @Test
    public void leavingAsksAboutUnsyncedSchedulesAndClosesOnAMissingOutlet() throws Exception {
        // One schedule is saved to storage and nothing is edited, so leaving needs no question and
        // the screen finishes at once.
        ScheduleEntry saved = new ScheduleEntry();
        saved.name = "Night";
        OutletStore.getOrCreateSchedules(outlet.mac).add(saved);
        OutletStore.saveSchedules(RuntimeEnvironment.getApplication(), outlet.mac);
        open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        open();
        // An edit the schedule tab has not synced yet.
        OutletStore.getSchedules(outlet.mac).clear();
        OutletActivity.schedulesSynced = false;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
        assertTrue(OutletActivity.schedulesSynced);
        assertEquals("Night", OutletStore.getSchedules(outlet.mac).get(0).name);

        // An outlet without an address shows an error whose OK closes the screen.
        OutletStore.addOutlet(new OutletEntry("", "Broken", 21));
        activity = Robolectric.buildActivity(OutletActivity.class,
                new Intent().putExtra(OutletActivity.positionExtra, 1)).setup().get();
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
    }
}
