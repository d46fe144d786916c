/*
 * Runnable that, when run, calls refresh on the BTReadTest activity passed to its constructor.
 */
package cc.tornedex.app.activity;

class BTReadRefreshRunnable implements Runnable {
    final BTReadTest activity;

    @Override
    public void run() {
        activity.refresh();
    }

    BTReadRefreshRunnable(BTReadTest activity) {
        this.activity = activity;
    }
}
