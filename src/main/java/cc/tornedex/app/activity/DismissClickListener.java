/*
 * Dialog button handler that only dismisses the dialog, for example the estimate dialog's cancel
 * button.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
