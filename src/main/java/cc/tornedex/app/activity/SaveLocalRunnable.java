/*
 * Success step after the cloud upload: it saves the outlet locally through the activity.
 */
package cc.tornedex.app.activity;

/**
 本地儲存流程
 */
class SaveLocalRunnable implements Runnable {
    final SaveOutletClickListener parent;

    SaveLocalRunnable(SaveOutletClickListener parent) {
        this.parent = parent;
    }

    /**
     開始儲存
     */
    @Override
    public void run() {
        parent.activity.saveOutlet();
    }
}
