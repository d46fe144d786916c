/*
 * Copies the rate dialog's result into rateText only when success is true and
 * AppUtil.isNullOrEmpty(result) is false, so a cancel keeps the old rate.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.util.AppUtil;

class RateInputCallbackImpl implements EditResultListener {
    final RateEditClickListener listener;

    RateInputCallbackImpl(RateEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String result) {
        if (success && !AppUtil.isNullOrEmpty(result)) {
            listener.activity.rateText.setText(result);
        }
    }
}
