package cc.tornedex.app.activity;

/**
 * Background body for SetupDeviceClick; calls requestSetUp on the activity's btCommand.
 */
class SetupDeviceTask implements Runnable {
    final SetupDeviceClick clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.requestSetUp();
    }

    SetupDeviceTask(SetupDeviceClick clickListener) {
        this.clickListener = clickListener;
    }
}
