package app.velvelio.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ends the slide-out of a deleted row: once the row has left to the right, it is removed from its
 * list.
 */
public class AnimateRightOutListener extends AnimatorListenerAdapter {

    private final View view;

    public AnimateRightOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
