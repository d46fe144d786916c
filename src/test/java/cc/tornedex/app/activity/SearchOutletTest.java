package cc.tornedex.app.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cc.tornedex.app.R;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.stubs.StandInOutlet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth search. The adapter package is instrumented: its clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cc.tornedex.app.adapter")
public class SearchOutletTest extends HomeTestBase {
    private static final String MAC2 = "00:11:22:AA:BB:02";

    @Test
    public void asksForBluetoothListsEachOutletOnceStoredOneExistsNewOneOpensSettings() {
        StandInOutlet plug = StandInOutlet.install();
        StandInOutlet.install(MAC2);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // install() switches Bluetooth on without a broadcast, so it is turned off here before the
        // activity exists; that way the activity starts with Bluetooth off.
        bt.disable();
        var a = Robolectric.buildActivity(SearchOutletActivity.class).setup().get();
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
        var list = (ListView) a.findViewById(R.id.lvFoundOutlet);
        assertEquals(0, list.getAdapter().getCount());
        // enable() only posts ACTION_STATE_CHANGED to the main looper, so the list stays at 0
        // until the looper runs.
        bt.enable();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        // A second discovery adds nothing; the menu's rescan starts over.
        bt.startDiscovery();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_search_outlet));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("PlugGrove v1.0", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals(plug.mac, ((TextView) first.findViewById(R.id.txtMac)).getText().toString());

        // Holding the test icon 10 s (not 9) opens the command test screen.
        View icon = first.findViewById(R.id.imgCmdTest);
        // Each pass presses, advances the main looper by 9 and then 10 seconds, and releases. The
        // class comment says the adapter package uses the looper's clock, so the hold is measured
        // in looper time.
        for (int secs : new int[]{9, 10}) {
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        var test = shadowOf(a).getNextStartedActivity();
        assertEquals(BTCommandTest.class.getName(), test.getComponent().getClassName());
        assertEquals(plug.mac, test.getStringExtra("mac"));
        // Only one activity was started, so the 9-second hold started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Storing the first outlet's MAC makes its row an existing outlet, so the tap only shows a
        // toast.
        OutletStore.addOutlet(new OutletEntry(plug.mac, "Lamp", 21));
        list.performItemClick(first, 0, 0);
        assertEquals(plug.mac + " " + a.getString(R.string.search_outlet_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // MAC2 is not stored, so tapping its row opens OutletSettingActivity for a result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        var open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OutletSettingActivity.requestCode, open.requestCode);
        assertEquals(MAC2, open.intent.getStringExtra(OutletSettingActivity.extraMac));
        // Returning RESULT_OK with result "OK" from the settings screen makes the search activity
        // finish.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("result", "OK"));
        assertTrue(a.isFinishing());
    }
}
