package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;

/** After a short pause, forgets the logged-in user (back to a fresh Account's values) and shows the logged-out view. */
class DelayedLogoutTask extends AsyncTask<Void, Void, Void> {
    final MainLogin activity;

    DelayedLogoutTask(MainLogin activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppUtil.sleep(500);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.userInfo.loggedIn = false;
        activity.userInfo.name = "";
        activity.userInfo.email = "";
        activity.userInfo.avatarPath = "";
        activity.userInfo.accessToken = "";
        activity.userInfo.providerId = "";
        OutletStore.saveSettings(activity);
        activity.progressDialog.dismiss();
        activity.updateUi(false);
    }
}
