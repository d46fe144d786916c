/*
 * Receives the result of the device name dialog and writes it into the name field.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.util.AppUtil;

class DeviceNameInputCallback implements EditResultListener {
    final EditDeviceNameClickListener parent;

    DeviceNameInputCallback(EditDeviceNameClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean ok, String resultString) {
        // Cancelling leaves the field as it was, and a confirmed blank or null entry falls back to
        // the default outlet name.
        if (ok) {
            // 未輸入時使用預設名稱
            if (AppUtil.isNullOrEmpty(resultString)) {
                this.parent.activity.nameText.setText(this.parent.activity.defaultOutletName);
            } else {
                this.parent.activity.nameText.setText(resultString);
            }
        }
    }
}
