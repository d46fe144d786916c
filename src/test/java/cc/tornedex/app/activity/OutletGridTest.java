/*
 * Tests MainActivity's outlet grid. With an empty store, the hint panel offers the find button,
 * the new-outlet menu item and the guidelines link, each starting its screen. After two outlets
 * are added to the store and the activity goes through a restart, the grid shows one cell per
 * outlet with its name, category, schedule count and insight icon. Tapping a cell opens
 * OutletActivity at that cell's position.
 */
package cc.tornedex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cc.tornedex.app.R;
import cc.tornedex.app.store.InsightEntry;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The outlet grid on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OutletGridTest extends HomeTestBase {
    /**
     * Consumes the next started intent and returns its target class name.
     */
    private static String started(ShadowActivity s) {
        return s.getNextStartedActivity().getComponent().getClassName();
    }

    private static String cell(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v) {
        // Returns the drawable's source resource id, which can be compared with R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(R.id.icoInsight)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hintWithFindAndGuidelinesUntilOutletsAreStoredThenTheirCells() {
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        var home = c.get();
        idle();
        var s = shadowOf(home);
        s.getNextStartedActivity(); // the login screen of a first launch
        assertEquals(View.VISIBLE, home.findViewById(R.id.pnl_hint).getVisibility());
        home.findViewById(R.id.btnFindOutlet).performClick();
        assertEquals(SearchOutletActivity.class.getName(), started(s));
        assertTrue(s.clickMenuItem(R.id.action_new_outlet));
        assertEquals(SearchOutletActivity.class.getName(), started(s));
        home.findViewById(R.id.txtUsageGuidelines).performClick();
        assertEquals("http://www.portal.example/en/ServiceAndPrivacy/", s.getNextStartedActivity().getDataString());

        // Adding to the store does not refresh a grid already on screen. The restart cycle below
        // is what rebuilds it.
        OutletStore.addOutlet(new OutletEntry("00:11:22:CC:00:01", "Desk lamp", 10));
        OutletStore.addOutlet(new OutletEntry("00:11:22:CC:00:02", "Bedroom TV", 6));
        // The TV gets two schedules and one insight; the lamp gets none. These drive the "2" count
        // and the on/off insight icons checked below.
        var tvSchedules = OutletStore.getOrCreateSchedules("00:11:22:CC:00:02");
        tvSchedules.add(new ScheduleEntry());
        tvSchedules.add(new ScheduleEntry());
        OutletStore.getOrCreateInsights("00:11:22:CC:00:02").add(new InsightEntry());
        // Back from another screen: the grid shows the store, the hint goes.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.pnl_hint).getVisibility());
        var grid = (GridView) home.findViewById(R.id.gridview_outlet);
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals("Desk lamp", cell(first, R.id.txtName));
        assertEquals(R.drawable.ico_insight_off, icon(first));
        assertEquals("Bedroom TV", cell(second, R.id.txtName));
        // Category 6, given when the entry was created, is shown by name.
        assertEquals("Television", cell(second, R.id.txtCategory));
        assertEquals("2", cell(second, R.id.txtScheduleCount));
        assertEquals(R.drawable.ico_insight, icon(second));
        assertNotNull(((ImageView) second.findViewById(R.id.iconCat)).getDrawable());

        // The position passed here becomes the positionExtra of the OutletActivity intent.
        grid.performItemClick(second, 1, 1);
        Intent open = s.getNextStartedActivity();
        assertEquals(OutletActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(OutletActivity.positionExtra, -1));
    }
}
