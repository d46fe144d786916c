package cc.tornedex.app.activity;

import android.view.Gravity;

/**
 * Posted half a second after the drawer was shown (first start, or leaving for Settings): closes
 * it again.
 */
class CloseDrawerRunnable implements Runnable {
    final MainActivity activity;

    CloseDrawerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}
