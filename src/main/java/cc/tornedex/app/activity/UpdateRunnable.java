/*
 * Runnable that schedules the outlet fragment's next refresh using its fast delay.
 */
package cc.tornedex.app.activity;

class UpdateRunnable implements Runnable {
    final OutletFragment fragment;

    UpdateRunnable(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scheduleRefresh(fragment.fastRefreshDelay);
    }
}
