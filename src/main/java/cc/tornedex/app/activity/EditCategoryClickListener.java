/*
 * Category row handler. While an outlet is being added, the category menu opens at once. While one
 * is being edited, a confirm dialog comes first and only its confirm button opens the menu.
 */
package cc.tornedex.app.activity;

import android.app.Dialog;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

/**
 根據新增或修改狀態, 判斷選單
 */
class EditCategoryClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    EditCategoryClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.isNewOutlet) {
            // 新增狀態, 直接開啟選單
            this.activity.showCategoryMenu();
        } else {
            // 修改狀態, popup訊息
            Dialog dialog = AppUtil.createDialog(this.activity.context, this.activity.getString(R.string.outlet_setting_pop_edit_category_ttl),
                    this.activity.getString(R.string.outlet_setting_pop_edit_category_msg), this.activity.getString(R.string.dialog_btn_confirm),
                    this.activity.getString(R.string.dialog_btn_cancel), new EditCategoryConfirmRunnable(this), null);
            dialog.show();
        }
    }
}
