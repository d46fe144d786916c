/*
 * Close button: finishes the settings screen without applying input or saving, so unsaved edits
 * are dropped.
 */
package cc.tornedex.app.activity;

import android.view.View;

/**
 關閉鈕, 停止編輯, 不儲存
 */
class CloseClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    CloseClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
