/*
 * Tests MainLogin's Facebook button, which logs in on one click and out on the next click on the
 * same screen. Results are checked in three places: the Account JSON saved in shared preferences,
 * the cloud server's user record, and the home banner. The first test posts a cloud outlet for the
 * user before logging in, so the login's merge has something to bring in. The second test declines
 * the e-mail permission, has it asked for again, gives up, and later grants it. Images are drawn
 * with native graphics.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.facebook.Session;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JUserExt;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WebApiClient;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login and logout through the Facebook stand-in, with the cloud user check; drawn as the start draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends HomeTestBase {
    private final Gson gson = new Gson();
    /**
     * Kept across clickLogin calls so that a second click lands on the same, already logged-in
     * screen.
     */
    private MainLogin login;

    /**
     * Builds the login screen only on the first call, then clicks the button and runs the posted
     * work.
     */
    private void clickLogin() throws Exception {
        if (login == null) login = Robolectric.buildActivity(MainLogin.class).setup().get();
        login.findViewById(R.id.btnFBLogin).performClick();
        idle();
    }

    private Account saved() {
        // The "{}" default parses to an Account with default field values when nothing has been
        // saved.
        return gson.fromJson(ctx.getSharedPreferences("TorneDex", Context.MODE_PRIVATE).getString("AppSettings", "{}"), Account.class);
    }

    /** The avatar shown is the profile's picture (stubs/facebook-avatar.png, 200 px), decoded from the saved file. */
    private static void assertAvatar(Activity screen, int id) {
        // A width of 200 px matches the profile picture, which shows the saved file was decoded
        // and displayed.
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
        assertEquals(200, avatar.getBitmap().getWidth());
    }

    @Test
    public void loginFetchesProfileMergesCloudOutletsAndLogoutClears() throws Exception {
        // The MAC is posted with dashes. The lookup after login uses colons, so the merge stores
        // it in colon form.
        new WebApiClient().postOutlet("{\"Outlet\":{\"Mac\":\"A0-B1-C2-D3-E4-F5\",\"Name\":\"Fridge\"},\"User\":{\"Email\":\"" + EMAIL + "\"}}");

        clickLogin();
        waitFor(() -> OutletStore.getSettings().loggedIn);
        Account account = saved();
        // The four fields are joined with "|" so that one assertion shows all of them on a
        // failure.
        assertEquals("true|Mei-Ling Chen|" + EMAIL + "|100004213557801", account.loggedIn + "|" + account.name + "|" + account.email + "|" + account.providerId);
        assertTrue(AppUtil.getInternalFile(ctx, account.avatarPath).length() > 0);
        assertEquals("Mei-Ling Chen", text(login, R.id.txtFullname));
        assertEquals("Log out", text(login, R.id.txtFBLogin));
        assertAvatar(login, R.id.iconFB);
        // The user's cloud outlet was merged; the cloud knows the user's Facebook account.
        assertEquals("Fridge", OutletStore.findOutlet("A0:B1:C2:D3:E4:F5").name);
        assertEquals("100004213557801", gson.fromJson(new WebApiClient().getUser(EMAIL), JUserExt.class).Social.ProviderId);

        // The home banner shows the user, and no login screen opens.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Mei-Ling Chen", text(home, R.id.txtFullname));
        assertEquals(EMAIL, text(home, R.id.txtEmail));
        assertAvatar(home, R.id.img_avatar);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second click on the same screen logs out.
        clickLogin();
        waitFor(() -> !OutletStore.getSettings().loggedIn);
        account = saved();
        // String concatenation turns null into "null". Getting exactly "false" therefore means
        // name, e-mail, token and provider id were all saved as empty strings.
        assertEquals("false", account.loggedIn + account.name + account.email + account.accessToken + account.providerId);
        assertEquals("Log in with Facebook", text(login, R.id.txtFBLogin));
        assertNull(Session.openActiveSessionFromCache(ctx));
    }

    @Test
    public void refusedEmailAsksAgainAndCanBeGivenUp() throws Exception {
        // From here on, the session reports the e-mail permission as declined, so login stops to
        // ask for it.
        Session.setDeclinedPermissions("email");
        clickLogin();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_require_email), shadowOf(ask).getMessage().toString());
        // Asked again, the user still refuses: the question comes back.
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != ask && again.isShowing());
        // Giving up closes the session; nobody is logged in, locally or in the cloud.
        again.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(Session.getActiveSession().isOpened());
        assertFalse(OutletStore.getSettings().loggedIn);
        assertEquals("Log in with Facebook", text(login, R.id.txtFBLogin));
        WebApiClient api = new WebApiClient();
        // A 404 for the user's e-mail shows that no cloud user was created.
        api.getUser(EMAIL);
        assertEquals(404, api.getResponseCode());

        // The next time, the user grants the e-mail when asked again.
        clickLogin();
        // The decline is cleared after the click has shown the question but before OK is pressed,
        // so the repeated request succeeds.
        Session.setDeclinedPermissions();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> OutletStore.getSettings().loggedIn);
        assertEquals(EMAIL, OutletStore.getSettings().email);
    }
}
