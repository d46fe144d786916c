/*
 * Checks the first screen after a cold start. The app's stores are reset and one outlet is saved,
 * then MainActivity is built through setup() and its main looper is run for a second. The drawer
 * list, the title and the outlet grid are then read back through their adapters. CloudServerRule
 * points the app at the stub server for the length of the test.
 */
package cc.tornedex.app;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cc.tornedex.app.activity.MainActivity;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @Test
    public void startsToHomeWithDrawerAndOutletList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both stores are reset and the outlets reloaded before the add, so the saved list holds
        // exactly the one entry below, whatever earlier tests left behind.
        OutletStore.resetSettings();
        AppData.reset();
        OutletStore.loadOutlets(ctx);
        OutletStore.addOutlet(new OutletEntry("00:11:22:AA:BB:01", "Desk lamp", 21));
        OutletStore.saveOutlets(ctx);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the looper for one second of virtual time lets work the activity posts during
        // startup finish before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        String[] titles = home.getResources().getStringArray(R.array.nav_drawer_items);
        assertEquals(6, drawer.getAdapter().getCount());
        View first = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(titles[0], ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The first drawer entry's counter is expected to read "1" with exactly one outlet saved.
        assertEquals("1", ((TextView) first.findViewById(R.id.counter)).getText().toString());
        assertEquals(titles[0], home.getTitle().toString());

        GridView grid = (GridView) home.findViewById(R.id.gridview_outlet);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Desk lamp", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.pnl_hint).getVisibility());
    }
}
