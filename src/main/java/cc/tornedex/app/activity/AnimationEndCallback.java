/*
 * Adapts Animation.AnimationListener to one Runnable that runs when an animation ends; start and
 * repeat events are ignored.
 */
package cc.tornedex.app.activity;

import android.view.animation.Animation;

class AnimationEndCallback implements Animation.AnimationListener {
    final Runnable onEnd;

    AnimationEndCallback(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // onEnd may be null, as setSyncHintVisible passes it, and the end event then does nothing.
        if (onEnd != null)
            onEnd.run();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
