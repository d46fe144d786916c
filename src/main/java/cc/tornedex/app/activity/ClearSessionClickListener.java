package cc.tornedex.app.activity;

import android.content.DialogInterface;

import com.facebook.Session;

/** Gives up the login: the closed session brings back the logged-out view. */
class ClearSessionClickListener implements DialogInterface.OnClickListener {
    final MainLogin activity;
    final Session session;

    ClearSessionClickListener(MainLogin activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        session.closeAndClearTokenInformation();
    }
}
