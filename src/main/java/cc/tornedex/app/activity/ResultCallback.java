/*
 * Callback for a dialog's outcome: a success flag and the entered string.
 */
package cc.tornedex.app.activity;

public interface ResultCallback {
    void onResult(boolean success, String value);
}
