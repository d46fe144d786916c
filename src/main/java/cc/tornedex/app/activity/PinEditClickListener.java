package cc.tornedex.app.activity;

import android.os.Bundle;
import android.view.View;

import cc.tornedex.app.R;

class PinEditClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    PinEditClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String currentPin = activity.pinText.getText().toString();

        PinCodeDialogFragment pinFragment = new PinCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(PinCodeDialogFragment.ARG_TITLE, activity.getString(R.string.outlet_setting_pop_edit_pin_ttl));
        // The current text of pinText becomes the initial PIN. PinCodeDialogFragment parses its
        // first four characters as digits, so this text needs at least four digits.
        args.putString(PinCodeDialogFragment.ARG_INIT_PIN, currentPin);
        args.putString(PinCodeDialogFragment.ARG_HINT, activity.getString(R.string.outlet_setting_pop_edit_pin_msg));
        pinFragment.setArguments(args);
        pinFragment.setCallback(new PinInputCallbackImpl(this));
        // The result comes back through PinInputCallbackImpl.
        pinFragment.show(activity.getFragmentManager(), "PinCode");
    }
}
