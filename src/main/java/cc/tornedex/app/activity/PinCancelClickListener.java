/*
 * Cancel button of the PIN dialog. It reports false with an empty string to the fragment's
 * callback, if one is set, and then dismisses the dialog.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

class PinCancelClickListener implements DialogInterface.OnClickListener {
    final PinCodeDialogFragment fragment;

    PinCancelClickListener(PinCodeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.callback != null) {
            fragment.callback.onResult(false, "");
        }
        dialog.dismiss();
    }
}
