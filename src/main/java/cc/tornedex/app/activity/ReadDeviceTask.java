package cc.tornedex.app.activity;

/**
 * Background body for ReadDeviceClick; calls requestIntPair on the activity's btCommand.
 */
class ReadDeviceTask implements Runnable {
    final ReadDeviceClick clickListener;

    @Override
    public void run() {
        clickListener.activity.btCommand.requestIntPair();
    }

    ReadDeviceTask(ReadDeviceClick clickListener) {
        this.clickListener = clickListener;
    }
}
