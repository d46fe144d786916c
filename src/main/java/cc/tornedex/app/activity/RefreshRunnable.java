/*
 * Runnable that calls reconnect on the outlet fragment each time it runs.
 */
package cc.tornedex.app.activity;

class RefreshRunnable implements Runnable {
    final OutletFragment fragment;

    RefreshRunnable(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reconnect();
    }
}
