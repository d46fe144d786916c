package cc.tornedex.app.activity;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallbackImpl implements Session.StatusCallback {
    final MainLogin activity;

    SessionStatusCallbackImpl(MainLogin activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        activity.onSessionStateChanged(session, state, exception);
    }
}
