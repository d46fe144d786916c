package cc.tornedex.app.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class EstimateConfirmListener implements DialogInterface.OnClickListener {
    final EstimateEditClickListener listener;
    final NumberPicker p1;
    final NumberPicker p2;
    final NumberPicker p3;

    EstimateConfirmListener(EstimateEditClickListener listener, NumberPicker p1, NumberPicker p2, NumberPicker p3) {
        this.listener = listener;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rebuilds the number from the three digits, so 2, 5 and 8 give 258. Only the text field
        // changes here, not outlet.estimateHours.
        int hours = p1.getValue() * 100 + p2.getValue() * 10 + p3.getValue();
        listener.activity.hoursText.setText(hours + "");
        dialog.dismiss();
    }
}
