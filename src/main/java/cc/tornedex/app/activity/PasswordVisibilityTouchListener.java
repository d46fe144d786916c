/*
 * Shows the PIN field as plain text while the view is pressed and masks it again when the touch
 * ends, leaves the view or is cancelled.
 */
package cc.tornedex.app.activity;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

/**
 按下顯示, 放開隱藏密碼
 */
class PasswordVisibilityTouchListener implements View.OnTouchListener {
    final OutletSettingActivity activity;

    PasswordVisibilityTouchListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // TYPE_NULL drops the password variation, so the characters are shown.
            activity.pinText.setInputType(InputType.TYPE_NULL);
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.pinText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            handled = true;
        } else {
            // Other actions, such as moves, are left unconsumed and the input type stays as it was
            // last set.
            handled = false;
        }

        return handled;
    }
}
