package cc.tornedex.app.activity;

class FinishOutletRunnable implements Runnable {
    final OutletActivity activity;

    FinishOutletRunnable(OutletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The outlet is missing, so the screen closes.
        activity.finish();
    }
}
