/*
 * Tests the Usage, Schedules and Insights tabs of OutletActivity with Robolectric, a StandInOutlet
 * and the CloudServerRule server. setUp clears the stores and AppData, then registers one outlet,
 * "Heater" at UTC+8, both on the phone and in the cloud. It also marks schedules as synced, so any
 * edit is seen to clear the flag. openTab builds the activity, moves the ViewPager to one tab and
 * waits out every OutletFragment task before returning that tab. The schedule tests cover editing,
 * row toggles, deletion, and a sync that writes UTC slots to the outlet and uploads. The chart and
 * insight tests check page URLs, reload and sharing.
 */
package cc.tornedex.app.activity;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import cc.tornedex.app.CloudServerRule;
import cc.tornedex.app.R;
import cc.tornedex.app.json.*;
import cc.tornedex.app.store.*;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WebApiClient;
import cc.tornedex.app.view.InsightView;
import cc.tornedex.stubs.StandInOutlet;

import static cc.tornedex.app.activity.HomeTestBase.idle;
import static cc.tornedex.app.activity.HomeTestBase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The outlet's Usage, Schedules and Insights tabs against the stand-in outlet and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OutletTabsTest {
    /**
     * A JUnit rule, so each test gets the server whose baseUrl() and received logs the assertions
     * read.
     */
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();
    private StandInOutlet device;
    private OutletEntry outlet;
    private Context ctx;
    private OutletActivity activity;

    @Before
    public void setUp() throws Exception {
        // Settings and AppData are reset before loading, so nothing stored by an earlier test in
        // the same run is read back.
        ctx = RuntimeEnvironment.getApplication();
        OutletStore.resetSettings();
        AppData.reset();
        OutletStore.loadSettings(ctx);
        OutletStore.loadOutlets(ctx);
        // A static flag shared by all tabs; setting it true here lets the tests see an edit turn
        // it false and a sync turn it true again.
        OutletActivity.schedulesSynced = true;
        device = StandInOutlet.install();
        outlet = new OutletEntry(StandInOutlet.DEFAULT_MAC, "Heater", 21);
        outlet.timeZoneName = "Taipei Standard Time"; // UTC+8
        // 480 minutes is UTC+8; the sync test converts local schedule times to UTC with this
        // offset.
        outlet.timeZoneOffset = 480;
        OutletStore.addOutlet(outlet);
        OutletStore.loadAllSchedules(ctx);
        OutletStore.loadAllInsights(ctx);
        // The outlet is also posted to the cloud so the server can serve its charts, insights and
        // schedule uploads.
        JOutletReq req = new JOutletReq();
        req.Outlet = outlet.toJOutlet();
        new WebApiClient().postOutlet(new Gson().toJson(req));
    }

    /**
     * Always opens position 0, the Heater added in setUp, then switches the ViewPager to the
     * requested tab; idle after each step lets fragments attach. It returns null if no attached
     * fragment has the given type.
     */
    private <T extends Fragment> T openTab(int position, Class<T> type) throws Exception {
        activity = Robolectric.buildActivity(OutletActivity.class,
                new Intent().putExtra(OutletActivity.positionExtra, 0)).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.viewpager_outlet)).setCurrentItem(position);
        idle();
        T tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutletFragment && ((OutletFragment) f).currentTask != null) // shares the link
                waitFor(() -> ((OutletFragment) f).currentTask.getStatus() == AsyncTask.Status.FINISHED);
            if (type.isInstance(f)) tab = type.cast(f);
        }
        return tab;
    }

    private static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String alertMessage() {
        return String.valueOf(shadowOf(lastAlert()).getMessage());
    }

    /**
     * Takes Object so it accepts ShadowDialog.getLatestDialog(); the cast works for a
     * TimePickerDialog because that class extends AlertDialog.
     */
    private static void confirm(Object dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds a schedule from sh:00 to eh:00, with days appended in the order given; the asserts
     * read 0 as Sunday, 1 as Monday and 2 as Tuesday.
     */
    private static ScheduleEntry entry(String name, int sh, int eh, Integer... days) {
        ScheduleEntry s = new ScheduleEntry(name, sh, 0, eh, 0);
        s.daysOfWeek.addAll(Arrays.asList(days));
        return s;
    }

    /**
     * Idles so the dialog fragment tagged "schedule" has been added before the lookup.
     */
    private ScheduleEditDialogFragment editDialog() {
        idle();
        return (ScheduleEditDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("schedule");
    }

    /**
     * Tapping the time field opens a TimePickerDialog; the helper sets the time on it and confirms
     * with the positive button.
     */
    private static void pickTime(ScheduleEditDialogFragment d, int viewId, int hour, int minute) {
        d.getDialog().findViewById(viewId).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        confirm(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addFromTemplateAndCustomThenEditInTheDialog() throws Exception {
        ScheduleListFragment f = openTab(2, ScheduleListFragment.class);
        // AppData.reset() in setUp cleared the templates, so the test waits until the server's
        // list arrives.
        waitFor(() -> AppData.templates.size() > 0); // the server's templates
        View root = f.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.pnl_emptyHint).getVisibility());

        root.findViewById(R.id.btnAddSchedule).performClick();
        // Taking a template adds a schedule that copies its name and days; the list is then no
        // longer empty, so the empty hint hides, the sync hint shows and the synced flag drops.
        shadowOf(lastAlert()).clickOnItem(0); // Template
        shadowOf(lastAlert()).clickOnItem(0); // "Office hours"
        ScheduleEntry work = f.schedules.get(0);
        assertEquals("Working day", work.name);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), work.daysOfWeek);
        assertEquals(View.GONE, root.findViewById(R.id.pnl_emptyHint).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pnlSyncHint).getVisibility());
        assertFalse(OutletActivity.schedulesSynced);

        // The menu item opens the same Template/Custom chooser as the button.
        shadowOf(activity).clickMenuItem(R.id.action_new_schedule);
        shadowOf(lastAlert()).clickOnItem(1); // Custom
        ScheduleEditDialogFragment d = editDialog();
        // With one schedule already in the list, the default name offered is "My Schedule 2".
        assertEquals("My Schedule 2", d.nameEdit.getText().toString());
        d.nameEdit.setText("Desk");
        confirm(d.getDialog());
        assertEquals(2, f.schedules.size());
        assertEquals("Desk", f.schedules.get(1).name);
        ListView list = (ListView) root.findViewById(R.id.list_schedule);
        // the footer below the rows takes no taps, so it opens no editor past the list
        assertFalse(list.getAdapter().isEnabled(f.schedules.size()));

        // edit the first row: a copy changes until Confirm
        list.performItemClick(null, 0, 0);
        d = editDialog();
        // Sunday and the 20:30 end are set on the dialog's copy: work.endHour still reads 18 until
        // Confirm copies the changes back.
        d.getDialog().findViewById(R.id.txtSun).performClick();
        pickTime(d, R.id.txtEndTime, 20, 30);
        assertEquals(18, work.endHour);
        confirm(d.getDialog());
        assertEquals(20, work.endHour);
        assertEquals(30, work.endMinute);
        assertTrue(work.daysOfWeek.contains(0));

        // start equal to end is refused: alert, the dialog stays, nothing changes
        list.performItemClick(null, 0, 0);
        d = editDialog();
        // The start becomes 20:30, which equals the end saved by the previous edit.
        pickTime(d, R.id.txtStartTime, 20, 30);
        confirm(d.getDialog());
        assertEquals(ctx.getString(R.string.outlet_schedules_alert_check_msg), alertMessage());
        assertTrue(d.getDialog().isShowing());
        assertEquals(8, work.startHour);
    }

    @Test
    public void rowTogglesAndDeleteChangeOnlyTheirSchedule() throws Exception {
        // The list from getOrCreateSchedules is the one the fragment shows, so entries added
        // before openTab appear in the list, and deletes shrink saved.
        List<ScheduleEntry> saved = OutletStore.getOrCreateSchedules(outlet.mac);
        // A runs on Tuesday only; B runs every day, 0 to 6.
        ScheduleEntry a = entry("A", 8, 9, 2), b = entry("B", 10, 11, 0, 1, 2, 3, 4, 5, 6);
        saved.addAll(Arrays.asList(a, b));
        ScheduleListFragment f = openTab(2, ScheduleListFragment.class);
        ListView list = (ListView) f.getView().findViewById(R.id.list_schedule);
        // A null convertView makes the adapter build a new row, bound to A at position 0.
        View row = f.adapter.getView(0, null, list);

        row.findViewById(R.id.txtTue).performClick(); // A's only day stays
        // A schedule must keep at least one day, so tapping A's only day raises the repeat alert
        // and Tuesday stays selected.
        assertEquals(ctx.getString(R.string.outlet_schedules_alert_repeat_msg), alertMessage());
        assertTrue(row.findViewById(R.id.txtTue).isSelected());
        row.findViewById(R.id.txtMon).performClick();
        // Monday is appended after Tuesday, so the list reads [2, 1].
        assertEquals(Arrays.asList(2, 1), a.daysOfWeek);
        // Unchecking a row disables only that schedule: the mask covers the row and the sync hint
        // appears.
        row.findViewById(R.id.chkEnable).performClick();
        assertFalse(a.active);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pnlDisableMask).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.pnlSyncHint).getVisibility());

        f.adapter.getView(1, row, list); // the row recycled for B leaves A alone
        assertFalse(a.active);
        // The recycled row's checkbox now shows B's state, while A stays disabled.
        assertTrue(((CheckBox) row.findViewById(R.id.chkEnable)).isChecked());

        // Deletes row 0 twice: first A, leaving B, then B, leaving none; left names what should
        // remain, and null means empty.
        for (String left : new String[]{"B", null}) {
            f.adapter.getView(0, null, list).findViewById(R.id.imgDelSchedule).performClick();
            confirm(lastAlert());
            idle();
            assertEquals(left == null ? 0 : 1, saved.size());
        }
        // With every schedule deleted, the empty hint shows again.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.pnl_emptyHint).getVisibility());
    }

    @Test
    public void syncWritesUtcSlotsToTheOutletThenUploads() throws Exception {
        OutletStore.getSettings().loggedIn = true;
        List<ScheduleEntry> saved = OutletStore.getOrCreateSchedules(outlet.mac);
        saved.add(entry("Morning", 6, 10, 1)); // Mon 06-10 at UTC+8: Sun 22:00-24:00, Mon 00:00-02:00 UTC
        saved.add(entry("Noon", 12, 13, 3));   // Wed 04:00-05:00 UTC
        ScheduleListFragment f = openTab(2, ScheduleListFragment.class);
        View sync = f.getView().findViewById(R.id.imgSyncSchedule);

        device.badChecksum = true; // every ack refused
        sync.performClick();
        String failed = ctx.getString(R.string.outlet_schedules_alert_sync_local_result_msg);
        // The failure alert appears, and outlet.comment stays null; the successful run below sets
        // it, and the test waits on that.
        waitFor(() -> lastAlert() != null && failed.equals(alertMessage()));
        assertNull(outlet.comment);

        device.badChecksum = false;
        outlet.timeZoneName = "Ulaanbaatar Standard Time"; // in no table entry: the stored UTC+8 counts
        sync.performClick();
        waitFor(() -> outlet.comment != null);
        // Two schedules make three slots, because Morning crosses midnight in UTC and splits in
        // two, while Noon stays one; each array is one slot as the outlet received it.
        byte[][] expected = {{0, 0, 22, 0, -1, -1, -1, -1}, {0, 1, 2, 0, 0, 1, 2, 0}, {0, 3, 4, 0, 0, 3, 5, 0}};
        assertEquals(3, device.weekSlots.size());
        for (int i = 0; i < 3; i++) assertArrayEquals(expected[i], device.weekSlots.get(i));
        // The cloud copy keeps the local start, 06:00, on a fixed date, not the UTC 22:00 written
        // to the outlet.
        String cloud = new WebApiClient().getSchedulesUpdated(outlet.getMac(), "2000-01-01 00:00:00");
        assertTrue(cloud, cloud.contains("\"Name\":\"Morning\"") && cloud.contains("2000-01-01 06:00:00"));
        // After a good sync the flag is true again, and both schedules are stored: loadSchedules
        // reads back 2.
        assertTrue(OutletActivity.schedulesSynced); // and saved:
        assertEquals(2, OutletStore.loadSchedules(ctx, outlet.mac).size());

        // Worked count: the two schedules above take 3 slots; each new one runs 01:00-02:00 at
        // UTC+8, which is 17:00-18:00 UTC the day before, one slot per day, so 7 × 7 = 49 and 3 +
        // 49 = 52.
        for (int i = 0; i < 7; i++) f.schedules.add(entry("All " + i, 1, 2, 0, 1, 2, 3, 4, 5, 6));
        int sent = device.commands.size();
        sync.performClick(); // 52 slots
        // The overflow alert is shown and the command count is unchanged, so nothing was sent to
        // the outlet.
        assertEquals(ctx.getString(R.string.outlet_schedules_alert_sync_local_overflow_msg), alertMessage());
        idle();
        assertEquals(sent, device.commands.size());
    }

    /**
     * Robolectric does not load pages, so this calls the WebViewClient's onPageFinished with the
     * last URL to let the fragment go on as if the page had loaded.
     */
    private static void finishLoading(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** Clicks share: a chooser for a JPEG of the page opens and the share is logged. */
    private void assertShares(View share, String dataType) throws Exception {
        // Idles so the tab is ready before share is tapped; the chooser wraps the ACTION_SEND
        // intent, whose stream must be a non-empty .jpg file, and the log upload is async, hence
        // the wait.
        idle();
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
        waitFor(() -> cloud.server.analysisLogs().size() > 0);
        assertEquals(dataType, cloud.server.analysisLogs().get(0).DataType);
    }

    @Test
    public void usageChartsLoadTheirPagesInTurnReloadAndShare() throws Exception {
        // 48 values, one per hour of the two days the TwoDayLine chart covers, each 123.4 W, so
        // that page can be checked for "123.4 W".
        JOutletUsageRawReq usage = new JOutletUsageRawReq();
        usage.Mac = outlet.getMac();
        usage.MarkerTime = new UtcCalendar().toString();
        usage.HourWatt = "123.4|".repeat(48);
        new WebApiClient().postOutletUsage(new Gson().toJson(usage));
        OutletUsageFragment f = openTab(1, OutletUsageFragment.class);
        int[] ids = {R.id.webChartTwoDay, R.id.webChartPie, R.id.webChartTwoWeek, R.id.webChartTwoMonth};
        String[] charts = {"TwoDayLine", "WeekPie", "TwoWeekColumn", "TwoMonth"};
        // Charts load one at a time: chart i has its URL while chart i+1 has none until
        // finishLoading(i). Each page is fetched straight from the server to check its content.
        for (int i = 0; i < 4; i++) {
            WebView web = (WebView) f.getView().findViewById(ids[i]);
            String url = cloud.server.baseUrl() + "/chart/" + charts[i] + "/" + outlet.getMac() + "/en/?";
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            if (i < 3) assertNull(shadowOf((WebView) f.getView().findViewById(ids[i + 1])).getLastLoadedUrl());
            String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("Heater") && (i > 0 || page.contains("123.4 W")));
            finishLoading(web);
        }
        WebView web = (WebView) f.getView().findViewById(ids[0]);
        // Blanking the page first shows that the reload item loads the chart URL again rather than
        // the old page remaining.
        web.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.action_reload_chart);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/chart/TwoDayLine/"));
        finishLoading(web);
        assertShares(f.getView().findViewById(R.id.webChartTwoDayShare), "ChartTwoDayLine");
    }

    @Test
    public void insightsTabShowsOneViewPerInsightAndClearsItsNotification() throws Exception {
        String[] types = {"PeakHour", "Standby"};
        JOutletInsight[] insights = {new JOutletInsight(), new JOutletInsight()};
        for (int i = 0; i < 2; i++) insights[i].InsightType = types[i];
        // Two insights are stored, and a notification is posted under the insight id, so the test
        // can see that opening the tab cancels it.
        OutletStore.setInsights(outlet.mac, Arrays.asList(insights));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(RawUploadService.INSIGHT_NOTIFY_ID, new Notification());

        OutletInsightsFragment f = openTab(3, OutletInsightsFragment.class);
        assertNull(shadowOf(nm).getNotification(RawUploadService.INSIGHT_NOTIFY_ID));
        LinearLayout panel = (LinearLayout) f.getView().findViewById(R.id.pnlInsightList);
        // One InsightView per stored insight, in order, each loading its own insight URL.
        assertEquals(2, panel.getChildCount());
        for (int i = 0; i < 2; i++) {
            WebView web = (WebView) ((InsightView) panel.getChildAt(i)).findViewById(R.id.webInsight);
            assertEquals(cloud.server.baseUrl() + "/insight/" + types[i] + "/" + outlet.getMac() + "/en/",
                    shadowOf(web).getLastLoadedUrl());
            // Blanking each page makes it visible which views the reload item loads again.
            web.loadUrl("about:blank");
        }
        shadowOf(activity).clickMenuItem(R.id.action_reload_chart);
        WebView web = (WebView) panel.getChildAt(1).findViewById(R.id.webInsight);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/insight/Standby/"));
        finishLoading(web);
        assertShares(panel.getChildAt(1).findViewById(R.id.webInsightShare), "Standby");
    }
}
