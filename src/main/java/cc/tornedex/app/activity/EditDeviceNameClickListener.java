/*
 * Opens a text-input dialog fragment for renaming the device, prefilled with the current name, and
 * routes its result to DeviceNameInputCallback.
 */
package cc.tornedex.app.activity;

import android.text.InputType;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

/**
 修改裝置名稱
 */
class EditDeviceNameClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    EditDeviceNameClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Arguments are the input type, title, hint, the starting text read from the name field,
        // and an example string.
        EditTextDialog dialog = AppUtil.createFragment(InputType.TYPE_CLASS_TEXT,
                this.activity.getString(R.string.outlet_setting_pop_edit_name_ttl),
                this.activity.getString(R.string.outlet_setting_pop_edit_name_hint), this.activity.nameText.getText().toString(),
                this.activity.getString(R.string.outlet_setting_pop_edit_name_example));
        dialog.setListener(new DeviceNameInputCallback(this));

        // The tag names this dialog fragment in the activity's fragment manager.
        dialog.show(this.activity.getFragmentManager(), "Device Name");
    }
}
