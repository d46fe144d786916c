/*
 * A dialog button handler: it asks the session it was built with for a new read permission, and
 * the login activity it holds hosts the request.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

import com.facebook.Session;

import java.util.Arrays;

/** Asks the session again for the e-mail permission the user refused. */
class RequestPermissionsClickListener implements DialogInterface.OnClickListener {
    final MainLogin activity;
    final Session session;

    RequestPermissionsClickListener(MainLogin activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the chosen button is read, so any button wired to this listener
        // repeats the same request.
        session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("email")));
    }
}
