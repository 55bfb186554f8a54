package app.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Attached to the loading view's fade-out. When it ends, the loading view is hidden.
 */
public class LoadingFadeOutListener extends AnimatorListenerAdapter {
    public final ApplicationsFragment fragment;
    public final View view;

    public LoadingFadeOutListener(ApplicationsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
