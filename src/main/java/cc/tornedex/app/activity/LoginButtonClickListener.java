package cc.tornedex.app.activity;

import android.view.View;

import com.facebook.Session;

/** Logs out a logged-in user with a session, otherwise logs in. */
class LoginButtonClickListener implements View.OnClickListener {
    final MainLogin activity;

    LoginButtonClickListener(MainLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.userInfo.loggedIn && Session.getActiveSession() != null) {
            activity.logout();
        } else {
            activity.login();
        }
    }
}
