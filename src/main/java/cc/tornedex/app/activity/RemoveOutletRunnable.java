/*
 * Runnable that calls removeOutlet on the outlet fragment, for places that take a callback.
 */
package cc.tornedex.app.activity;

class RemoveOutletRunnable implements Runnable {
    final OutletFragment fragment;

    RemoveOutletRunnable(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.removeOutlet();
    }
}
