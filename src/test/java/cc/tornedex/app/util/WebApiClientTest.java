/*
 * Exercises WebApiClient against the stub cloud server that CloudServerRule provides. A helper
 * builds an outlet post the way PostOutletTask does. The first test reads that post back with its
 * user and device. The second test checks the "(code) message" error text, for a missing outlet
 * and for an unreachable server. The third test checks that AppUtil.syncSchedules keeps local
 * schedules or takes the cloud's list, depending on the outlet's comment time. Each test that
 * posts first calls postOutlet.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cc.tornedex.app.CloudServerRule;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.json.JOutletLinkedInfo;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.json.JScheduleListReq;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebApiClient against the replacement cloud server (stubs CloudServer), which refuses requests
 * without a well-formed Tstk header, so every 200 here also proves AppUtil.encryptAes' header got
 * through.
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiClientTest {
    private static final String MAC = "AA-BB-CC-00-11-22";
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Posts the outlet as PostOutletTask builds the request, then reads it back. */
    private void postOutlet(String name, String pin) {
        OutletEntry outlet = new OutletEntry(MAC.replace('-', ':'), name, 21);
        outlet.pin = pin;
        Account account = new Account();
        account.loggedIn = true;
        account.email = "ann@example.com";
        account.name = "Ann";
        JOutletReq req = new JOutletReq();
        req.Outlet = outlet.toJOutlet();
        req.UserDevice = AppUtil.buildDevice(context);
        // As in the app's request building, the user email and user are only attached when the
        // account is logged in.
        if (account.loggedIn) {
            req.UserEmail = account.email;
            req.User = AppUtil.buildUser(account);
        }
        WebApiClient api = new WebApiClient();
        String response = api.postOutlet(new Gson().toJson(req));
        // Any non-200 code or empty body fails the calling test here, before it reads anything
        // back.
        assertEquals(200, api.getResponseCode());
        assertFalse(AppUtil.isNullOrEmpty(response));
    }

    @Test
    public void postedOutletReadsBackWithItsUserAndDevice() {
        postOutlet("Desk lamp", "1234");

        WebApiClient api = new WebApiClient();
        String body = api.getOutlet(MAC);
        assertEquals(200, api.getResponseCode());
        JOutletExt outlet = new Gson().fromJson(body, JOutletExt.class);
        assertEquals(MAC, outlet.Mac);
        assertEquals("Desk lamp", outlet.Name);
        assertEquals("1234", outlet.Pin);
        assertEquals(21, outlet.DeviceCategoryId);
        // One post links exactly one user, so CountOfUser is 1.
        assertEquals(1, outlet.CountOfUser);

        // The linked users and devices the outlet page shows come from the same post.
        JOutletLinkedInfo info = new Gson().fromJson(api.getOutletLinkedInfo(MAC), JOutletLinkedInfo.class);
        assertEquals("Ann", info.Users.get(0).FullName);
        assertEquals("a1b2c3d4e5f60718", info.UserDevices.get(0).DeviceId);
    }

    @Test
    public void errorMessageTellsCodeAndServerMessage() throws Exception {
        WebApiClient api = new WebApiClient();
        // An unknown MAC gives 404, and getErrorMessage joins the code and the server's text as
        // "(404) ...".
        api.getOutlet("00-11-22-33-44-55");
        assertEquals(404, api.getResponseCode());
        assertEquals("(404) Outlet 00-11-22-33-44-55 not found", api.getErrorMessage());

        // No server listening: no code, and the default text.
        CloudServer gone = CloudServer.start(0);
        String goneUrl = gone.baseUrl();
        gone.stop();
        System.setProperty("tornedex.server", goneUrl);
        WebApiClient offline = new WebApiClient();
        // With no connection the asserts expect an empty body, code -1 and the default message.
        assertEquals("", offline.getOutlet(MAC));
        assertEquals(-1, offline.getResponseCode());
        assertEquals("(-1) There is a problem with cloud server.", offline.getErrorMessage());
    }

    /** The background pull keeps local schedules when nothing is newer, and takes newer ones. */
    @Test
    public void scheduleSyncKeepsUnchangedAndTakesNewer() {
        postOutlet("Heater", "0000");
        // The store is loaded before the local "Local" schedule is added, so that schedule is what
        // syncSchedules sees for this MAC.
        OutletStore.loadOutlets(context);
        OutletEntry outlet = new OutletEntry(MAC.replace('-', ':'), "Heater", 21);
        ScheduleEntry local = new ScheduleEntry();
        local.name = "Local";
        OutletStore.getOrCreateSchedules(outlet.mac).add(local);

        // The comment is set one minute in the future, so nothing on the server counts as newer.
        // syncSchedules returns false and keeps "Local".
        outlet.comment = new UtcCalendar().addMinutes(1).toString();
        assertFalse(AppUtil.syncSchedules(context, outlet));
        assertEquals("Local", OutletStore.getSchedules(outlet.mac).get(0).name);

        JScheduleListReq req = new JScheduleListReq();
        req.Mac = MAC;
        req.Schedules = new ArrayList<>();
        JOutletSchedule cloud = new JOutletSchedule();
        cloud.Name = "Cloud";
        cloud.RepeatDoW = "1,3,";
        cloud.StartTime = "2000-01-01 08:05:00";
        cloud.EndTime = "2000-01-01 09:00:00";
        req.Schedules.add(cloud);
        WebApiClient api = new WebApiClient();
        assertNotNull(api.postSchedules(new Gson().toJson(req)));
        assertEquals(200, api.getResponseCode());

        // With the comment one minute in the past, the posted cloud list replaces the local one.
        // StartTime "08:05:00" becomes startHour 8 and startMinute 5, and RepeatDoW "1,3,"
        // includes day 3.
        outlet.comment = new UtcCalendar().addMinutes(-1).toString();
        assertTrue(AppUtil.syncSchedules(context, outlet));
        List<ScheduleEntry> schedules = OutletStore.getSchedules(outlet.mac);
        assertEquals(1, schedules.size());
        assertEquals("Cloud", schedules.get(0).name);
        assertEquals(8, schedules.get(0).startHour);
        assertEquals(5, schedules.get(0).startMinute);
        assertTrue(schedules.get(0).daysOfWeek.contains(3));
    }
}
