package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.ImageDownloadTask;

import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONObject;

/**
 * Stores the profile picture as "<user id>.jpg" in the app's files and names it in
 * userInfo.avatarPath, then goes on. Without a picture the login goes on all the same.
 */
class AvatarResponseCallback implements Request.Callback {
    final MainLogin activity;
    final Runnable afterFetch;
    final String userId;

    AvatarResponseCallback(MainLogin activity, Runnable afterFetch, String userId) {
        this.activity = activity;
        this.afterFetch = afterFetch;
        this.userId = userId;
    }

    @Override
    public void onCompleted(Response response) {
        String url = null;
        if (response.getError() == null) {
            JSONObject data = response.getGraphObject().getInnerJSONObject().optJSONObject("data");
            if (data != null) url = data.optString("url", null);
        }
        if (url == null) {
            afterFetch.run();
            return;
        }
        activity.userInfo.avatarPath = userId + ".jpg";
        String path = AppUtil.getInternalFile(activity, activity.userInfo.avatarPath).getAbsolutePath();
        new ImageDownloadTask(null, afterFetch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, path);
    }
}
