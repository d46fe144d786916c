/*
 * Drives OutletSettingActivity with Robolectric against a StandInOutlet that phone() installs
 * before each test. open() starts the activity for the plug's MAC and returns only once the
 * progress dialog is gone, so every assertion sees the outcome of the connection attempt. The
 * first test walks the whole form: the category grid result, the timezone and the rate region. It
 * then saves and checks OutletStore, the cloud copy and the MainActivity grid. The other tests
 * seed a PIN in the cloud, then make the plug unreachable and remove the network. pick, message,
 * pinDialog and enterPin act on the latest dialog shown, so each must follow the click that opens
 * it.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.json.JOutletReq;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.WebApiClient;
import cc.tornedex.stubs.StandInOutlet;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new outlet set up over Bluetooth, edited, saved locally and in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class OutletRegistrationTest extends HomeTestBase {
    /**
     * The name the activity fills in for the plug before any edit; choosing a category prepends
     * that category's name to it.
     */
    private static final String NAME = "TorneDex BB:01";
    private StandInOutlet plug;

    /**
     * Runs before each test: grants the phone-state permission on the Robolectric application and
     * installs the plug that the tests read and change, such as reachable.
     */
    @Before
    public void phone() {
        shadowOf((Application) ctx).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        plug = StandInOutlet.install();
    }

    /**
     * extraMac tells the activity which outlet to set up; setup() takes it through create, start
     * and resume, and the wait polls until progressDialog is no longer showing.
     */
    private OutletSettingActivity open() throws Exception {
        Intent i = new Intent(ctx, OutletSettingActivity.class).putExtra(OutletSettingActivity.extraMac, plug.mac);
        var a = Robolectric.buildActivity(OutletSettingActivity.class, i).setup().get();
        waitFor(() -> !a.progressDialog.isShowing());
        return a;
    }

    /**
     * Taps a preference row, which opens a list dialog, then taps the item at that index in the
     * newest AlertDialog; callers take the index from AppData's lookups so it matches the list
     * order.
     */
    private static void pick(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Reads the text of the newest AlertDialog, so it reports whatever alert was shown last.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newOutletIsSetUpEditedAndSavedLocallyAndInTheCloudThenShownInTheGrid() throws Exception {
        OutletSettingActivity a = open();
        // Firmware and config delay are already on the activity and the plug when open() returns,
        // so the Bluetooth exchange has finished before the form is checked.
        assertEquals("5.6", a.outlet.firmware);
        assertEquals(0x1E, plug.configDelay);
        assertTrue(a.saveButton.isEnabled());
        assertEquals(NAME, text(a, R.id.txtValOutletName));

        // The category grid returns the tapped one; the default name gets it as a prefix.
        a.findViewById(R.id.prefOutletCat).performClick();
        // The category row starts OutletCategoryActivity for a result; the test builds that
        // activity from the captured intent itself and hands its result back through
        // receiveResult.
        var req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OutletCategoryActivity.requestCode, req.requestCode);
        var cats = Robolectric.buildActivity(OutletCategoryActivity.class, req.intent).setup().get();
        ((GridView) cats.findViewById(R.id.gvOutletCat)).performItemClick(null, 3, 3); // after a header row
        shadowOf(a).receiveResult(req.intent, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
        // Position 3 gives the "Refrigerator" category, saved below as id 1, and the default name
        // gets it as a prefix.
        assertEquals("Refrigerator " + NAME, text(a, R.id.txtValOutletName));
        assertEquals("720", text(a, R.id.txtValOutletHours));

        pick(a, R.id.prefOutletTimezone, AppData.indexOfTimezone("Tokyo Standard Time"));
        pick(a, R.id.prefOutletRateRegion, AppData.indexOfRate("JP"));
        assertEquals("27.0", text(a, R.id.txtValOutletRate));
        // Reopening the region dialog shows JP already checked, so the choice is held on the
        // activity and not only in the rate text.
        a.findViewById(R.id.prefOutletRateRegion).performClick();
        assertEquals(AppData.indexOfRate("JP"), ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        // Saving finishes the activity asynchronously; waitFor polls isFinishing, and RESULT_OK is
        // what the caller receives.
        a.findViewById(R.id.btnSaveOutlet).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Outlets are loaded again from ctx before the lookup, so the checks read what the save
        // wrote.
        OutletStore.loadOutlets(ctx);
        OutletEntry saved = OutletStore.findOutlet(plug.mac);
        assertEquals("Refrigerator " + NAME, saved.name);
        assertEquals(1, saved.deviceCategoryId);
        assertEquals("JP", saved.countryCode);
        assertEquals("Tokyo Standard Time", saved.timeZoneName);
        // The offset is in minutes: Tokyo is UTC+9, 9 × 60 = 540, as 480 stands for UTC+8 in
        // OutletTabsTest.
        assertEquals(540, saved.timeZoneOffset);
        // The cloud is queried with the dashed form of the MAC, the same form
        // RawUploadServiceTest.register builds with replace(':', '-').
        var cloud = new Gson().fromJson(new WebApiClient().getOutlet("00-11-22-AA-BB-01"), JOutletExt.class);
        assertEquals(saved.name, cloud.Name);
        assertEquals("JP", cloud.CountryCode);

        // A fresh home screen reads the stored outlets: the hint panel is hidden because the list
        // is not empty, and the first grid item is the saved entry.
        var home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.pnl_hint).getVisibility());
        assertEquals(saved, ((GridView) home.findViewById(R.id.gridview_outlet)).getAdapter().getItem(0));
    }

    /**
     * Idles first so the DialogFragment tagged "PinCode" has been added; before that the lookup
     * finds no fragment.
     */
    private static AlertDialog pinDialog(Activity a) {
        idle();
        return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("PinCode")).getDialog();
    }

    /**
     * Sets the four NumberPickers one digit each, using charAt(i) - '0' (for "4321" the first
     * picker gets 4), so pin must be exactly four digit characters; the positive button then
     * submits, and idle lets the check run.
     */
    private static void enterPin(Activity a, String pin) {
        AlertDialog d = pinDialog(a);
        int[] ids = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4};
        for (int i = 0; i < 4; i++) ((NumberPicker) d.findViewById(ids[i])).setValue(pin.charAt(i) - '0');
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cloudKnownOutletAsksForItsPinUntilRightAndCancelBlocksSave() throws Exception {
        // Puts an entry for the plug's MAC with PIN "4321" in the cloud before open(), so the
        // activity asks for that PIN instead of starting from defaults.
        OutletEntry known = new OutletEntry(plug.mac, "Kitchen kettle", 3);
        known.pin = "4321";
        JOutletReq req = new JOutletReq();
        req.Outlet = known.toJOutlet();
        new WebApiClient().postOutlet(new Gson().toJson(req));

        OutletSettingActivity a = open();
        // A wrong PIN shows the error toast and the dialog stays, which is why the second enterPin
        // can still find it.
        enterPin(a, "0000");
        assertEquals(a.getString(R.string.outlet_setting_pop_check_pin_error), ShadowToast.getTextOfLatestToast());
        enterPin(a, "4321");
        // After the right PIN, the form takes the name and PIN from the cloud entry, and saving is
        // allowed.
        assertEquals("Kitchen kettle", text(a, R.id.txtValOutletName));
        assertEquals("4321", text(a, R.id.txtValOutletPin));
        assertTrue(a.saveButton.isEnabled());

        OutletSettingActivity b = open();
        // Cancelling the PIN dialog disables saving and shows the leave message instead.
        pinDialog(b).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(b.saveButton.isEnabled());
        assertEquals(b.getString(R.string.outlet_setting_pop_check_pin_leave), message());
    }

    @Test
    public void setUpFailsWhenTheOutletDoesNotAnswerOrThereIsNoNetwork() throws Exception {
        plug.reachable = false;
        OutletSettingActivity a = open();
        assertFalse(a.saveButton.isEnabled());
        // The alert only has to begin with the no-connect text, so more text may follow it.
        assertTrue(message().startsWith(a.getString(R.string.outlet_setting_progress_error_noconnect)));

        // With no active network info, the activity reports no network and keeps Save disabled.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OutletSettingActivity b = open();
        assertFalse(b.saveButton.isEnabled());
        assertEquals(b.getString(R.string.outlet_setting_dialog_msg_no_network), message());
    }
}
