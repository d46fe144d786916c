package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

/**
 * Opens a three-digit picker for the outlet's estimated hours and writes the confirmed value into
 * txtEstimate. The hundreds digit stops at 7, so the dialog covers 0 to 799.
 */
class EstimateEditClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    EstimateEditClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View v = activity.getLayoutInflater().inflate(R.layout.pop_number_picker, null);
        NumberPicker p1 = (NumberPicker) v.findViewById(R.id.numberPicker1);
        NumberPicker p2 = (NumberPicker) v.findViewById(R.id.numberPicker2);
        NumberPicker p3 = (NumberPicker) v.findViewById(R.id.numberPicker3);

        p1.setMaxValue(7);
        p1.setMinValue(0);
        p2.setMaxValue(9);
        p2.setMinValue(0);
        p3.setMaxValue(9);
        p3.setMinValue(0);

        // Splits estimateHours into hundreds, tens and units, so 258 gives 2, 5 and 8.
        p1.setValue(activity.outlet.estimateHours / 100);
        p2.setValue(activity.outlet.estimateHours / 10 % 10);
        p3.setValue(activity.outlet.estimateHours % 10);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setCustomTitle(AppUtil.createTitleView(activity.context, activity.getString(R.string.outlet_setting_pop_edit_estimate_ttl)));
        builder.setView(v);
        builder.setPositiveButton(R.string.dialog_btn_confirm, new EstimateConfirmListener(this, p1, p2, p3))
            .setNegativeButton(R.string.dialog_btn_cancel, new DismissClickListener(this));
        builder.create().show();
    }
}
