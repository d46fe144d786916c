package cc.tornedex.app.activity;

/**
 * Opens the btCommand connection of the owner's activity when run.
 */
class ConnectRunnable implements Runnable {
    final BTReadClickListener owner;

    @Override
    public void run() {
        owner.commandTest.btCommand.requestDateTime();
    }

    ConnectRunnable(BTReadClickListener owner) {
        this.owner = owner;
    }
}
