/*
 * Robolectric tests of the home screen and the settings screen, each run from the fresh static
 * state that HomeTestBase sets up before every test. The first test covers a first start: the
 * login screen opens, a repeating alarm is set, a crash stored on disk is uploaded exactly once,
 * and shared data is loaded. The second test drives the drawer, its rows, the user banner and the
 * exit dialog on one activity kept in the home field. The third test switches settings and the
 * language, then checks that both screens and the shared data come back translated. Work that runs
 * on background threads is awaited with waitFor; posted UI work is run with idle.
 */
package cc.tornedex.app.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.DeviceOption;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AlarmActionReceiver;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's first start; its drawer, banner and leaving; the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeTestBase {
    /**
     * Counts the server's ERR_APP logs that carry the worker's message. The first test calls it
     * twice: once to wait until exactly one report has arrived, and once after a restart to prove
     * nothing was sent again.
     */
    private long crashReports() {
        return cloud.server.appLogs().stream().filter(l -> "ERR_APP".equals(l.LogType) && l.Detail.contains("boom in a worker")).count();
    }

    @Test
    public void firstLaunchOpensLoginSetsAlarmAndSendsStoredCrashOnce() throws Exception {
        // The thread dies with an uncaught exception. Joining it before the assertion makes sure
        // the exception has already been written to storage, where getLastException reads it back.
        Thread worker = new Thread(() -> { throw new IllegalStateException("boom in a worker"); });
        worker.start();
        worker.join();
        assertTrue(OutletStore.getLastException(ctx).contains("boom in a worker"));

        // setup() runs create, start and resume. On a first start with nobody logged in, this
        // opens MainLogin.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MainLogin.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // The interval is 2 * 60 * 60 * 1000 = 7,200,000 ms, so the alarm repeats every two hours.
        // Its PendingIntent targets AlarmActionReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(2 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(AlarmActionReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The report is uploaded off the main thread, so waitFor keeps pumping the looper until
        // the server has it. After that, the stored exception reads back as "". This is what stops
        // the restart below from sending the report again.
        waitFor(() -> crashReports() == 1);
        assertEquals("", OutletStore.getLastException(ctx));
        waitFor(() -> cloud.server.analysisLogs().stream().anyMatch(l -> "AppLaunched".equals(l.LogType)));

        // Shared data came from res/xml.
        assertEquals("Other", AppData.findCategoryById(21).name);
        // A non-zero resource id means the category's image name resolved to a drawable.
        assertTrue(AppData.findCategoryById(21).imageRes != 0);
        assertEquals("Taipei Standard Time", AppData.findTimezone(480, "TW").msid);
        // The symbol and rate are joined with no separator, so "NT$" and 3.3 give "NT$3.3".
        assertEquals("NT$3.3", AppData.findRateByCode("TW").symbol + AppData.findRateByCode("TW").rate);

        // Back on the home screen later: nothing is sent again, and no login screen.
        home.pause().stop().restart().start().resume();
        // getNextStartedActivity at the top of this test already consumed the login intent. A null
        // result here therefore means the restart started nothing new.
        idle();
        assertEquals(1, crashReports());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Set only by drawerItemsOpenTheirPages. The helpers select, drawFrame and answerExit read it
     * and assume it points to a built activity.
     */
    private MainActivity home;

    /**
     * Clicks a drawer row and consumes the intent it started. Consuming it means the next call
     * sees only its own intent.
     */
    private Intent select(int position) {
        shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(position);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The drawer slides only while the screen is drawn, as on a phone. */
    private void drawFrame() {
        // The first idle runs the pending layout, so the decor view has a size.
        // Bitmap.createBitmap throws when the width or height is zero. Drawing lets the drawer
        // take an animation step, and the second idle runs whatever that drawing posted.
        idle();
        View root = home.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /**
     * A back press shows the exit dialog. Clicking the chosen button on the latest dialog and then
     * idling lets any finish() call take effect before the caller checks isFinishing.
     */
    private void answerExit(int button) {
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consuming this intent is needed before the select() calls below; otherwise the first
        // select would return the login intent instead of a drawer page.
        shadowOf(home).getNextStartedActivity(); // the login screen of a first start
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof OutletListFragment);
        assertEquals("My outlets", home.getTitle().toString());
        // The action bar's left icon is the drawer indicator, and tapping it opens and closes the drawer.
        assertTrue(((Toolbar) home.findViewById(R.id.action_bar)).getNavigationIcon() instanceof DrawerArrowDrawable);
        drawFrame();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START)); // closed half a second after the start
        // Each pass taps the action bar's home item once: the first tap should open the drawer,
        // the second close it. drawFrame follows each tap because the drawer only moves while it
        // is drawn.
        for (boolean open : new boolean[]{true, false}) {
            shadowOf(home).clickMenuItem(android.R.id.home);
            drawFrame();
            assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
        }

        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        ListAdapter adapter = list.getAdapter();
        // Six rows: 0 is the outlet list, 1 is settings, 2 to 4 are web pages, and 5 is feedback
        // mail.
        assertEquals(6, adapter.getCount());
        // A row view reused from a row without a counter shows the outlets' count again.
        View row = adapter.getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.counter).getVisibility());
        // Passing the row built for position 1 as the convertView makes the adapter reuse it. The
        // counter must be set back to VISIBLE rather than left GONE.
        row = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());

        assertEquals(SettingsActivity.class.getName(), select(1).getComponent().getClassName());
        String[] pages = {"faq", "buy", "fanpage"};
        // Rows 2, 3 and 4 map in order to the faq, buy and fanpage pages.
        for (int i = 0; i < 3; i++) {
            assertEquals("http://www.vendor.example/en/" + pages[i] + "/", select(2 + i).getDataString());
        }
        // Row 5 starts an intent that wraps the mail intent in EXTRA_INTENT, as a chooser does.
        // The scheme-specific part of the mailto data is the bare address.
        Intent mail = select(5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("service@vendor.example", mail.getData().getSchemeSpecificPart());
        assertEquals("TorneDex feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        home.findViewById(R.id.pnlUserBanner).performClick();
        assertEquals(MainLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Cancelling must leave the activity running; only the positive button finishes it.
        answerExit(BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        answerExit(BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * Returns the raw settings JSON, or "" when nothing has been saved. The checks below look for
     * substrings in it.
     */
    private String saved() {
        return ctx.getSharedPreferences("TorneDex", Context.MODE_PRIVATE).getString("AppSettings", "");
    }

    @Test
    public void hourClockPrivacyAndLanguageSwitch() throws Exception {
        // Home is left stopped under the settings screen. This way the restart at the end takes
        // the path of returning from another screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = settings.get();
        assertEquals("English", text(screen, R.id.txtLanguage));

        // One click on the panel toggles the check box and saves the settings at once; no separate
        // save step is needed.
        screen.findViewById(R.id.pnl24Hour).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.chk24Hour)).isChecked());
        assertTrue(saved().contains("\"is24Hour\":true"));

        screen.findViewById(R.id.txtPrivacy).performClick();
        assertEquals("http://www.pluggrove.example/en/ServiceAndPrivacy/", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.pnlLanguage).performClick();
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("繁體中文", choices.getAdapter().getItem(1));
        // Choosing item 1 saves zh_TW. The idle then lets the screen rebuild itself in the new
        // language.
        shadowOf(choices).performItemClick(1);
        idle();
        assertTrue(saved().contains("\"localeCode\":\"zh_TW\""));

        // The activity is read from the controller again, so the assertions below see the screen
        // as it is after the language change.
        screen = settings.get();
        assertEquals("設定", screen.getTitle().toString());
        assertEquals("繁體中文", text(screen, R.id.txtLanguage));
        assertTrue(((CheckBox) screen.findViewById(R.id.chk24Hour)).isChecked());
        // The shared data was reloaded as well: category 21, "Other" in English, now has its
        // translated name.
        assertEquals("其他", AppData.findCategoryById(21).name);
        settings.pause().stop().destroy();

        // Back home, the screen is built again in the new language.
        home.restart().resume();
        idle();
        ListView drawer = (ListView) home.get().findViewById(R.id.list_slidermenu);
        assertEquals("我的插座", ((DeviceOption) drawer.getAdapter().getItem(0)).label);
        assertEquals("尚未登入", text(home.get(), R.id.txtFullname));
        // The language code is the language part of the saved locale: "zh_TW" gives "zh".
        assertEquals("zh", AppData.languageCode);
    }
}
