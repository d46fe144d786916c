package cc.tornedex.app.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cc.tornedex.app.R;
import cc.tornedex.stubs.StandInOutlet;

import static cc.tornedex.app.activity.BTReadTestTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BTCommandTest (device info, set / read time) against the stand-in outlet. */
@RunWith(RobolectricTestRunner.class)
public class BTCommandTestTest {

    private static ActivityController<BTCommandTest> open() {
        return Robolectric.buildActivity(BTCommandTest.class,
                new Intent().putExtra("mac", StandInOutlet.DEFAULT_MAC)).setup();
    }

    private static String text(BTCommandTest a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing toast into "null", so polling with startsWith never throws
     * before the first toast arrives.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsInfoThenSetsAndReadsBackTheTime() throws Exception {
        final StandInOutlet outlet = StandInOutlet.install();
        outlet.setClockMillis(978307200000L); // 2001-01-01 00:00:00 UTC
        // The setting byte 0x3C is expected back as the hex text "3C".
        outlet.settingByte = 0x3C;
        ActivityController<BTCommandTest> controller = open();
        final BTCommandTest a = controller.get();

        waitFor(() -> text(a, R.id.txtDeviceSetting).startsWith("Setting"));
        assertEquals("Mac: " + StandInOutlet.DEFAULT_MAC, text(a, R.id.txtMac));
        assertTrue(text(a, R.id.txtTime), text(a, R.id.txtTime).startsWith("Time: 2001-01-01 00:00:0"));
        assertEquals("Firmware: 5.6", text(a, R.id.txtFirmware));
        assertEquals("Setting: 3C", text(a, R.id.txtDeviceSetting));

        // Set time: the outlet's clock moves to now (UTC) and the ack (FF 55 03 01 00 FB) is shown.
        a.findViewById(R.id.btnSetTime).performClick();
        // The ack is 6 bytes: FF 55, type 02+1 = 03, length 01, status 00, and checksum
        // ~(03+01+00) = FB.
        waitFor(() -> toast().startsWith("回應: length=6"));
        assertTrue(toast(), toast().replace(" ", "").toUpperCase(Locale.US).contains("FF55030100FB"));
        assertTrue(Math.abs(outlet.clockMillis() - System.currentTimeMillis()) < 5000);

        // Read time: the 13-byte reply is shown and parsed back.
        a.findViewById(R.id.btnReadTime).performClick();
        waitFor(() -> toast().startsWith("回應Time : "));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the UTC date is compared, since the read-back time moves on with the clock.
        assertTrue(toast(), toast().startsWith("回應Time : " + day.format(new Date())));
        controller.pause().stop().destroy();
    }

    @Test
    public void reportsConnectFailureWhenTheOutletDoesNotAnswer() throws Exception {
        StandInOutlet.install().reachable = false;
        ActivityController<BTCommandTest> controller = open();
        waitFor(() -> toast().equals("連線失敗：" + StandInOutlet.DEFAULT_MAC));

        // A command button reconnects first and reports the same failure.
        ShadowToast.reset();
        controller.get().findViewById(R.id.btnOn).performClick();
        // Toasts were reset before the click, so this match can only come from the new attempt.
        waitFor(() -> toast().equals("連線失敗：" + StandInOutlet.DEFAULT_MAC));
        controller.pause().stop().destroy();
    }
}
