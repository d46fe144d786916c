package cc.tornedex.app.activity;

/**
 * Background body for ReadDeviceClick; calls requestSetting on the activity's btCommand.
 */
class ReadDeviceTask implements Runnable {
    final ReadDeviceClick clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.requestSetting();
    }

    ReadDeviceTask(ReadDeviceClick clickListener) {
        this.clickListener = clickListener;
    }
}
