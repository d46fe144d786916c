package cc.tornedex.app.activity;

/**
 * Wraps BTReadTest.refresh so the refresh can be handed to anything that takes a Runnable.
 */
class RefreshRunnable2 implements Runnable {
    final BTReadTest activity;

    @Override
    public void run() {
        activity.refresh();
    }

    RefreshRunnable2(BTReadTest activity) {
        this.activity = activity;
    }
}
