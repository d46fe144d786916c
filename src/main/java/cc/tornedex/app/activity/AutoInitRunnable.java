/*
 * Runs the cloud fetch of the outlet's details, but only when the settings have cloud sync turned
 * on.
 */
package cc.tornedex.app.activity;

class AutoInitRunnable implements Runnable {
    final OutletSettingActivity activity;

    AutoInitRunnable(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.settings.cloudSync) {
            activity.asyncFetchCloudOutlet(null);
        }
    }
}
