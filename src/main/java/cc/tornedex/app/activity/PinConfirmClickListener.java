/*
 * Confirm button of the PIN dialog. It joins the four picker digits into a string and passes it
 * with true to the fragment's callback, if set, then dismisses the dialog.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class PinConfirmClickListener implements DialogInterface.OnClickListener {
    final PinCodeDialogFragment fragment;
    final NumberPicker p0;
    final NumberPicker p1;
    final NumberPicker p2;
    final NumberPicker p3;

    PinConfirmClickListener(PinCodeDialogFragment fragment, NumberPicker p0, NumberPicker p1, NumberPicker p2, NumberPicker p3) {
        this.fragment = fragment;
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The empty strings force string concatenation instead of integer addition. Pickers at 0,
        // 4, 2 and 7 give "0427", keeping the leading zero, not 13.
        String result = p0.getValue() + "" + p1.getValue() + "" + p2.getValue() + "" + p3.getValue();

        if (fragment.callback != null) {
            fragment.callback.onResult(true, result);
        }
        dialog.dismiss();
    }
}
