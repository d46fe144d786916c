package cc.tornedex.app.activity;

import cc.tornedex.app.store.OutletStore;

import com.facebook.Session;

/**
 * Runs after the profile and picture are in, and again after each cloud step: first the cloud
 * user check (merges the user's cloud outlets), then the user sync, then the login is saved and
 * shown.
 */
class SessionLoginRunnable implements Runnable {
    final MainLogin activity;
    final Session session;
    private int step = 0;

    SessionLoginRunnable(MainLogin activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void run() {
        switch (step++) {
            case 0:
                activity.checkCloud(this);
                break;
            case 1:
                activity.syncCloud(this);
                break;
            default:
                activity.userInfo.loggedIn = true;
                OutletStore.saveSettings(activity);
                activity.progressDialog.dismiss();
                activity.updateUi(true);
                break;
        }
    }
}
