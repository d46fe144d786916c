/*
 * Handles one answer to the pin prompt for a remote outlet record. A matching pin applies the
 * record, refreshes the views and runs onSuccess. A wrong pin shows a toast and asks again through
 * requestPin, so the prompt repeats until the pin matches or the user cancels.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.widget.Toast;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.util.AppUtil;

/**
 檢查插座pin與輸入pin是否相同, 相同後更新插座詳細資料
 */
class PinCheckCallback implements ResultCallback {
    final OutletSettingActivity activity;
    final JOutletExt remote;
    final Runnable onSuccess;

    PinCheckCallback(OutletSettingActivity activity, JOutletExt remote, Runnable onSuccess) {
        this.activity = activity;
        this.remote = remote;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onResult(boolean ok, String resultString) {
        if (ok) {
            // 檢查輸入的pin
            if (remote.Pin.equals(resultString)) {
                this.activity.applyOutletExt(remote);
                this.activity.updateViews();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                Toast.makeText(this.activity.context, this.activity.getString(R.string.outlet_setting_pop_check_pin_error),
                        Toast.LENGTH_LONG).show();

                // 再次要求輸入pin code
                this.activity.requestPin(this.remote, this.onSuccess);
            }
        } else {
            // Cancelling leaves the remote record unapplied, disables saving and never runs
            // onSuccess.
            this.activity.saveButton.setEnabled(false);

            // 警告訊息
            Dialog dialog = AppUtil.createDialog(this.activity.context, this.activity.getString(R.string.outlet_setting_dialog_ttl_init),
                    this.activity.getString(R.string.outlet_setting_pop_check_pin_leave),
                    this.activity.getString(R.string.dialog_btn_ok));
            dialog.show();
        }
    }
}
