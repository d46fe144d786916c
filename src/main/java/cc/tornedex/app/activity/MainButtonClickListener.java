package cc.tornedex.app.activity;

import android.view.View;

/** The user banner in the drawer opens the login screen. */
class MainButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLogin();
    }
}
