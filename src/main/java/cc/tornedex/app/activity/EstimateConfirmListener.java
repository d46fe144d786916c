/*
 * Confirm button of the estimated-hours dialog opened by EstimateEditClickListener. It turns the
 * three digit pickers into one number and writes it as text into the activity's hoursText.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class EstimateConfirmListener implements DialogInterface.OnClickListener {
    final EstimateEditClickListener listener;
    final NumberPicker hundredsPicker;
    final NumberPicker tensPicker;
    final NumberPicker unitsPicker;

    EstimateConfirmListener(EstimateEditClickListener listener, NumberPicker hundredsPicker, NumberPicker tensPicker, NumberPicker unitsPicker) {
        this.listener = listener;
        this.hundredsPicker = hundredsPicker;
        this.tensPicker = tensPicker;
        this.unitsPicker = unitsPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each picker holds one decimal digit, so pickers at 1, 2 and 5 give 100 + 20 + 5 = 125.
        int hours = hundredsPicker.getValue() * 100 + tensPicker.getValue() * 10 + unitsPicker.getValue();
        listener.activity.hoursText.setText(hours + "");
        dialog.dismiss();
    }
}
