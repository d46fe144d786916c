package cc.tornedex.app.activity;

/**
 * Background body for PowerOffClick; calls requestPowerOff on the activity's btCommand.
 */
class PowerOffTask implements Runnable {
    final PowerOffClick clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.requestPowerOff();
    }

    PowerOffTask(PowerOffClick clickListener) {
        this.clickListener = clickListener;
    }
}
