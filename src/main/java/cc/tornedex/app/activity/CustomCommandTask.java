/*
 * Runnable that sends the command string captured at construction through the btCommand of the
 * activity reached via the click listener.
 */
package cc.tornedex.app.activity;

class CustomCommandTask implements Runnable {
    final CustomCommandClick clickListener; final String command;

    @Override
    public void run() {
        clickListener.activity.btCommand.sendCommand(command);
    }

    CustomCommandTask(CustomCommandClick clickListener, String command) {
        this.clickListener = clickListener;
        this.command = command;
    }
}
