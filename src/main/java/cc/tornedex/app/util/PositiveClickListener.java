/*
 * Handles the dialog's positive button: it dismisses the dialog, then runs the callback if one was
 * given, so a null callback only closes it.
 */
package cc.tornedex.app.util;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final Runnable action;

    PositiveClickListener(Runnable action) {
        this.action = action;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (action != null)
            action.run();
    }
}
