package cc.tornedex.app.activity;

/**
 * Background body for TimeSettingClickListener; sends the current time through the activity's
 * btCommand.
 */
class TimeSettingTask implements Runnable {
    final TimeSettingClickListener clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.syncClock();
    }

    TimeSettingTask(TimeSettingClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
