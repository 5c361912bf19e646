package com.jalnomex.android.helpers.animation;

import android.animation.Animator;
import android.view.View;

/**
 * The overlays' animations: fades, and slides in from above or out to above. The listener, when
 * there is one, hears the animation's start and end.
 */
public final class AnimationHelper {
    private AnimationHelper() {
    }

    public static void fadeIn(View view, long duration, Animator.AnimatorListener listener) {
        // Starts from fully transparent, so the fade covers the whole range even when the view was
        // already partly visible.
        view.setAlpha(0f);
        // setListener replaces the listener the view's animator had, and null clears it, so the
        // listener of an earlier animation is not called.
        view.animate().alpha(1f).setDuration(duration).setListener(listener).start();
    }

    public static void fadeOut(View view, long duration, Animator.AnimatorListener listener) {
        view.animate().alpha(0f).setDuration(duration).setListener(listener).start();
    }

    public static void slideIn(View view, long duration, Animator.AnimatorListener listener) {
        view.setAlpha(1f);
        // Uses the height from the last layout; on a view not yet measured it is 0, and the view
        // shows without sliding.
        view.setTranslationY(-view.getHeight());
        view.animate().translationY(0f).setDuration(duration).setListener(listener).start();
    }

    public static void slideOut(View view, long duration, Animator.AnimatorListener listener) {
        view.animate().translationY(-view.getHeight()).setDuration(duration).setListener(listener).start();
    }
}
