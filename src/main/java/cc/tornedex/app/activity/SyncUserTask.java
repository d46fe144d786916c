package cc.tornedex.app.activity;

import android.content.Context;
import android.os.AsyncTask;

import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;

/**
 * Pulls the logged-in user's outlets from the cloud and merges them into the store, then runs
 * onSuccess on the UI thread, or onFailure (which may be null) when there is no user, no network
 * or the cloud does not answer.
 */
class SyncUserTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    final Runnable onSuccess;
    final Runnable onFailure;
    final Account settings;

    SyncUserTask(BaseActivity activity, Runnable onSuccess, Runnable onFailure) {
        this.context = activity.getApplicationContext();
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.settings = OutletStore.getSettings();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (settings != null && settings.loggedIn && AppUtil.isNetworkAvailable(context)) {
            return AppUtil.syncUser(context, settings.email);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            if (onSuccess != null) onSuccess.run();
        } else if (onFailure != null) {
            onFailure.run();
        }
    }
}
