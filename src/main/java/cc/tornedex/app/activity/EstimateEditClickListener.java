/*
 * Opens a dialog of three digit pickers for editing the outlet's estimated hours. The pickers are
 * preset from outlet.estimateHours. Confirm hands the pickers to EstimateConfirmListener, which
 * writes the chosen value, and cancel only dismisses.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class EstimateEditClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    EstimateEditClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View v = activity.getLayoutInflater().inflate(R.layout.pop_number_picker, null);
        NumberPicker hundredsPicker = (NumberPicker) v.findViewById(R.id.numberPicker1);
        NumberPicker tensPicker = (NumberPicker) v.findViewById(R.id.numberPicker2);
        NumberPicker unitsPicker = (NumberPicker) v.findViewById(R.id.numberPicker3);

        // The hundreds digit stops at 7, so the pickers can express values from 0 to 799.
        hundredsPicker.setMaxValue(7);
        hundredsPicker.setMinValue(0);
        tensPicker.setMaxValue(9);
        tensPicker.setMinValue(0);
        unitsPicker.setMaxValue(9);
        unitsPicker.setMinValue(0);

        // The stored value is split into digits, so 347 gives 3, 4 and 7. The preset always comes
        // from the outlet, not from the current hoursText.
        hundredsPicker.setValue(activity.outlet.estimateHours / 100);
        tensPicker.setValue(activity.outlet.estimateHours / 10 % 10);
        unitsPicker.setValue(activity.outlet.estimateHours % 10);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setCustomTitle(AppUtil.createTitleView(activity.context, activity.getString(R.string.outlet_setting_pop_edit_estimate_ttl)));
        builder.setView(v);
        builder.setPositiveButton(R.string.dialog_btn_confirm, new EstimateConfirmListener(this, hundredsPicker, tensPicker, unitsPicker))
            .setNegativeButton(R.string.dialog_btn_cancel, new DismissClickListener());
        builder.create().show();
    }
}
