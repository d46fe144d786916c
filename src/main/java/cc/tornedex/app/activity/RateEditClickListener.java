/*
 * Opens a text-entry dialog built by AppUtil.createFragment for the outlet's bill rate, prefilled
 * with rateText's current text. RateInputCallbackImpl writes the entered value back.
 */
package cc.tornedex.app.activity;

import android.text.InputType;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class RateEditClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    RateEditClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String currentRate = activity.rateText.getText().toString();
        // The input type accepts digits with a decimal point.
        EditTextDialog dialog = AppUtil.createFragment(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, activity.getString(R.string.outlet_setting_pop_edit_rate_ttl), "", currentRate, activity.getString(R.string.outlet_setting_pop_edit_rate_hint));
        dialog.setListener(new RateInputCallbackImpl(this));
        dialog.show(activity.getFragmentManager(), "Outlet Rate");
    }
}
