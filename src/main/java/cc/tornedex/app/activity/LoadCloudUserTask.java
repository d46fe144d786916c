package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.util.AppUtil;

/** Merges the cloud outlets of the user's e-mail into the store, then goes on. */
class LoadCloudUserTask extends AsyncTask<Void, Void, Boolean> {
    final MainLogin activity;
    final Runnable afterCheck;

    LoadCloudUserTask(MainLogin activity, Runnable afterCheck) {
        this.activity = activity;
        this.afterCheck = afterCheck;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return AppUtil.syncUser(activity, activity.userInfo.email);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        afterCheck.run();
    }
}
