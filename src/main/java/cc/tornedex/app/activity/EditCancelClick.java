/*
 * Negative-button handler for EditTextDialog: reports false with the current text to the
 * fragment's listener, if one is set, then dismisses the dialog.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class EditCancelClick implements DialogInterface.OnClickListener {
    final EditTextDialog dialog;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (this.dialog.listener != null)
            this.dialog.listener.onResult(false, this.dialog.editText.getText().toString());
        dialog.dismiss();
    }

    EditCancelClick(EditTextDialog dialog) {
        this.dialog = dialog;
    }
}
