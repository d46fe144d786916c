package cc.tornedex.app.activity;

class ReloadRunnable implements Runnable {
    final OutletFragment fragment;

    ReloadRunnable(OutletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // When run, calls fragment.removeOutlet() and nothing else.
        fragment.removeOutlet();
    }
}
