package cc.tornedex.app.activity;

/**
 * Background body for PowerOnClick; calls requestPowerOn on the activity's btCommand.
 */
class PowerOnTask implements Runnable {
    final PowerOnClick clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.requestPowerOn();
    }

    PowerOnTask(PowerOnClick clickListener) {
        this.clickListener = clickListener;
    }
}
