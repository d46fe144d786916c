package cc.tornedex.app.activity;

class HideProgressRunnable2 implements Runnable {
    final ScheduleListFragment fragment;

    HideProgressRunnable2(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Hides the progress dialog and restores the sync button.
        fragment.showProgress(false, "");
    }
}
