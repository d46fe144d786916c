package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cc.tornedex.app.R;
import cc.tornedex.stubs.StandInOutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BTReadTest (live readings, power toggle, initialise) against the stand-in outlet. */
@RunWith(RobolectricTestRunner.class)
public class BTReadTestTest {

    /** Runs the main looper, moving its clock on (so polls fire), until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, 20 seconds from the call, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's clock on by 50 ms so delayed posts such as polls fire,
            // then sleeps 20 ms of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static ActivityController<BTReadTest> open() {
        return Robolectric.buildActivity(BTReadTest.class,
                new Intent().putExtra("mac", StandInOutlet.DEFAULT_MAC)).setup();
    }

    private static String text(BTReadTest a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(BTReadTest a) {
        // The power icon is identified by the resource id its drawable was created from, as
        // recorded by Robolectric's shadow.
        return shadowOf(((ImageView) a.findViewById(R.id.imgBtnPower)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsReadingsAndSwitchesTheRelay() throws Exception {
        final StandInOutlet outlet = StandInOutlet.install();
        outlet.wattTenths = 2000;
        outlet.voltTenths = 2200;
        ActivityController<BTReadTest> controller = open();
        final BTReadTest a = controller.get();

        waitFor(() -> a.findViewById(R.id.pnlRealTime).getVisibility() == View.VISIBLE);
        assertEquals("200", text(a, R.id.txtRealWatt));
        assertEquals("220", text(a, R.id.txtRealVolt));
        assertEquals("0.9", text(a, R.id.txtRealAmp));
        assertEquals("99", text(a, R.id.txtRealCost));
        assertEquals(R.drawable.img_power_on, icon(a));

        // Power button: relay off, the icon follows and the next poll reads 0 W.
        a.findViewById(R.id.imgBtnPower).performClick();
        // Waiting for the toggle task to finish, as well as for the relay, keeps the icon check
        // from racing the task.
        waitFor(() -> !outlet.relayOn && a.toggleTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(R.drawable.img_power_off, icon(a));
        waitFor(() -> text(a, R.id.txtRealWatt).equals("0"));
        assertEquals(R.drawable.img_power_off, icon(a));

        // And on again.
        a.findViewById(R.id.imgBtnPower).performClick();
        waitFor(() -> outlet.relayOn && text(a, R.id.txtRealWatt).equals("200"));
        assertEquals(R.drawable.img_power_on, icon(a));
        controller.pause().stop().destroy();
    }

    @Test
    public void initialisesTheOutletAndReportsFailures() throws Exception {
        final StandInOutlet outlet = StandInOutlet.install();
        outlet.setClockMillis(978307200000L); // 2001-01-01 00:00:00 UTC
        ActivityController<BTReadTest> controller = open();
        final BTReadTest a = controller.get();
        waitFor(() -> a.realTimeShown);

        // Bad replies: both steps fail and a dialog on the screen lists them.
        outlet.badChecksum = true;
        a.findViewById(R.id.btnInit).performClick();
        // The progress dialog shows first; the wait ends once a later dialog has replaced it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Built on the screen, not the Application (which cannot show a dialog).
        assertEquals(a, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("初始化設定有錯誤。設定時間有錯誤。", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Good replies: device set up (08) and clock set to now (02).
        outlet.badChecksum = false;
        waitFor(() -> a.realTimeShown);
        int setUps = outlet.setUpCount;
        a.findViewById(R.id.btnInit).performClick();
        waitFor(() -> "初始化設定成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(setUps + 1, outlet.setUpCount);
        assertTrue(Math.abs(outlet.clockMillis() - System.currentTimeMillis()) < 5000);
        controller.pause().stop().destroy();
    }

    @Test
    public void showsNoConnectionWhenTheOutletDoesNotAnswer() throws Exception {
        StandInOutlet.install().reachable = false;
        ActivityController<BTReadTest> controller = open();
        final BTReadTest a = controller.get();
        waitFor(() -> a.findViewById(R.id.pnlNoConnection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.pnlRealTime).getVisibility());
        assertEquals(R.drawable.img_power_disable, icon(a));
        controller.pause().stop().destroy();
    }
}
