package cc.tornedex.app.activity;

/** The confirmed exit dialog leaves the app. */
class ExitRunnable implements Runnable {
    final MainActivity activity;

    ExitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
