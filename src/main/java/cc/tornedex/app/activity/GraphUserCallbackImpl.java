package cc.tornedex.app.activity;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

/**
 * Takes name, e-mail and provider id from the profile, then fetches the picture. A failed request
 * closes the progress dialog and shows the error.
 */
class GraphUserCallbackImpl implements com.facebook.Request.GraphUserCallback {
    final MainLogin activity;
    final Runnable afterFetch;

    GraphUserCallbackImpl(MainLogin activity, Runnable afterFetch) {
        this.activity = activity;
        this.afterFetch = afterFetch;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        if (response.getError() == null) {
            activity.userInfo.name = user.getName();
            activity.userInfo.email = (String) user.getProperty("email");
            activity.userInfo.providerId = user.getId();
            activity.fetchPicture(Session.getActiveSession(), user.getId(), afterFetch);
        } else {
            activity.progressDialog.dismiss();
            AppUtil.createDialog(activity, "Facebook Login", response.getError().getErrorMessage(), activity.getString(R.string.dialog_btn_ok)).show();
        }
    }
}
