package cc.tornedex.app.activity;

/** The confirmed exit dialog leaves the app. */
class UpdateMainRunnable implements Runnable {
    final MainActivity activity;

    UpdateMainRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
