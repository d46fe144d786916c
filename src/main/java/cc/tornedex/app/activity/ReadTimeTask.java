package cc.tornedex.app.activity;

/**
 * Background body for ReadTimeClickListener; asks the activity's btCommand for the date and time.
 */
class ReadTimeTask implements Runnable {
    final ReadTimeClickListener owner;

    @Override
    public void run() {
        owner.commandTest.btCommand.requestDateTime();
    }

    ReadTimeTask(ReadTimeClickListener owner) {
        this.owner = owner;
    }
}
