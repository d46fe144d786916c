/*
 * Closes the login screen on a tap of its close control, without changing the login state.
 */
package cc.tornedex.app.activity;

import android.view.View;

class LoginCloseClickListener implements View.OnClickListener {
    final MainLogin activity;

    LoginCloseClickListener(MainLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
