package cc.tornedex.app.activity;

class PinInputCallbackImpl implements ResultCallback {
    final PinEditClickListener listener;

    PinInputCallbackImpl(PinEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String result) {
        // A cancel brings an empty result, so pinText changes only on confirm.
        if (success) {
            listener.activity.pinText.setText(result);
        }
    }
}
