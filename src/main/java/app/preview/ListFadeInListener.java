package app.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Attached to the list's fade-in. When it starts, the list is shown.
 */
public class ListFadeInListener extends AnimatorListenerAdapter {
    public final ApplicationsFragment fragment;
    public final View view;

    public ListFadeInListener(ApplicationsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
