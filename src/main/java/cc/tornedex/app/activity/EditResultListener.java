/*
 * Callback receiving whether the edit dialog was confirmed and the entered text.
 */
package cc.tornedex.app.activity;

public interface EditResultListener {
	public void onResult(boolean isOK, String val);
}
