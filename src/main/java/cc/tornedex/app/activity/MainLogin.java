/*
 * Login screen that signs the user in through a Facebook session asking for public_profile and
 * email, then loads the profile and picture and syncs the account with the cloud. login opens the
 * active session, and its state changes reach onSessionStateChanged. That method either asks again
 * about the email permission or fetches the profile with a SessionLoginRunnable to follow.
 * userInfo is the shared Account from OutletStore: it is updated in place and read by updateUi.
 * fetchProfile, fetchPicture, syncCloud and checkCloud each take a Runnable to continue the chain,
 * and they share the one progress dialog.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.util.Arrays;

public class MainLogin extends BaseActivity {
    private TextView loginButtonText;
    private TextView nameText;
    private TextView emailText;
    private TextView skipText;
    private ImageView avatarImage;
    Account userInfo;
    ProgressDialog progressDialog;

    void onSessionStateChanged(final Session session, SessionState state, Exception exception) {
        // The token is copied on every state change, closed sessions included, before the state is
        // checked.
        userInfo.accessToken = session.getAccessToken();
        boolean hasEmailPermission = session.isPermissionGranted("email");
        if (state.isOpened()) {
            // An open session without the email permission stops at a dialog, and the profile is
            // fetched only when email has been granted.
            if (!hasEmailPermission) {
                new AlertDialog.Builder(MainLogin.this)
                        .setTitle("Facebook Login")
                        .setMessage(R.string.dialog_require_email)
                        .setPositiveButton(R.string.dialog_btn_ok, new RequestPermissionsClickListener(this, session))
                        .setNegativeButton(R.string.dialog_btn_cancel, new ClearSessionClickListener(this, session))
                        .show();
            } else {
                // syncCloud and checkCloud only change this dialog's message and do not show it
                // again.
                progressDialog.setMessage(getString(R.string.progress_logging_setting));
                progressDialog.show();
                fetchProfile(session, new SessionLoginRunnable(this, session));
            }
        } else if (state.isClosed()) {
            // A closed session resets the screen to the logged-out look, and states that are
            // neither open nor closed change nothing.
            updateUi(false);
        }
    }

    void fetchProfile(final Session session, final Runnable afterFetch) {
        // newMeRequest reads the signed-in user's profile. GraphUserCallbackImpl receives
        // afterFetch.
        Request request = Request.newMeRequest(session, new GraphUserCallbackImpl(this, afterFetch));
        request.executeAsync();
    }

    void fetchPicture(final Session session, final String userId, final Runnable afterFetch) {
        Bundle params = new Bundle();
        // redirect=false asks the Graph API for the picture's data as JSON rather than the image
        // itself, sized 200 by 200.
        params.putBoolean("redirect", false);
        params.putString("height", "200");
        params.putString("type", "normal");
        params.putString("width", "200");
        Request request = new Request(session, "/me/picture", params, HttpMethod.GET, new AvatarResponseCallback(this, afterFetch, userId));
        request.executeAsync();
    }

    void syncCloud(Runnable afterSync) {
        progressDialog.setMessage(getString(R.string.progress_sync_cloud));
        // executeOnExecutor with the thread pool keeps these tasks from waiting behind other
        // AsyncTasks on the default serial executor.
        new PostUserTask(this, afterSync).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void checkCloud(Runnable afterCheck) {
        progressDialog.setMessage(getString(R.string.progress_check_cloud));
        new LoadCloudUserTask(this, afterCheck).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void updateUi(boolean loggedIn) {
        if (loggedIn) {
            loginButtonText.setText(R.string.fb_logout_button);
            nameText.setText(userInfo.name);
            emailText.setText(userInfo.email);
            File txPic = AppUtil.getInternalFile(this, userInfo.avatarPath);
            // When the avatar file does not exist, the current image is kept.
            if (txPic.exists()) {
                Bitmap txPicture = BitmapFactory.decodeFile(txPic.getAbsolutePath());
                avatarImage.setImageBitmap(txPicture);
            }
            skipText.setText(R.string.after_login_hint);
        } else {
            loginButtonText.setText(R.string.fb_login_button);
            nameText.setText("");
            emailText.setText(R.string.login_suggestion);
            avatarImage.setImageResource(R.drawable.user_none);
            skipText.setText(R.string.before_login_hint);
        }
    }

    final void logout() {
        Session session = Session.getActiveSession();
        // Without an active session nothing happens and no dialog is shown.
        if (session != null) {
            progressDialog.setMessage(getString(R.string.progress_logging_out));
            progressDialog.show();
            // The session is closed and its cached token cleared before the delayed task starts.
            session.closeAndClearTokenInformation();
            new DelayedLogoutTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    final void login() {
        // true lets the SDK show its login UI. The result comes back through onActivityResult.
        Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), new SessionStatusCallbackImpl(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the active session finish the login started by login().
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        actionBar.hide();

        userInfo = OutletStore.getSettings();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        avatarImage = (ImageView) this.findViewById(R.id.iconFB);
        loginButtonText = (TextView) this.findViewById(R.id.txtFBLogin);
        nameText = (TextView) this.findViewById(R.id.txtFullname);
        emailText = (TextView) this.findViewById(R.id.txtEmail);
        View loginButton = this.findViewById(R.id.btnFBLogin);
        skipText = (TextView) this.findViewById(R.id.txtClickSkip);
        skipText.setOnClickListener(new LoginCloseClickListener(this));

        emailText.setText(R.string.login_suggestion);

        // A remembered login counts only when a session is active or can be reopened from the
        // cache. Otherwise only the suggestion text set above is shown.
        if (userInfo.loggedIn) {
            Session openSession = Session.getActiveSession();
            if (openSession == null)
                openSession = Session.openActiveSessionFromCache(this);
            if (openSession != null) {
                updateUi(true);
            }
        }
        loginButton.setOnClickListener(new LoginButtonClickListener(this));
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed on stop so it is not left attached to a hidden window.
        progressDialog.dismiss();
        super.onStop();
    }
}
