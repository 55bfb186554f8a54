/*
 * Animation callback that, when the animation it is attached to ends, starts a second fade-in
 * animation and reveals the tree view of the owning task's fragment. Only the end event does
 * anything.
 */
package app.preview;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cyneren.fragments.TreeListFragment;

public class FadeInListener implements Animation.AnimationListener {
    public final TreeListFragment.LoadPackagesTask owner;
    public final AlphaAnimation fadeIn;

    public FadeInListener(TreeListFragment.LoadPackagesTask loadPackagesTask, AlphaAnimation fadeIn) {
        this.owner = loadPackagesTask;
        this.fadeIn = fadeIn;
    }

    /**
     * Visibility is set in the same call that starts fadeIn, so the tree becomes visible as the
     * fade begins.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        this.fadeIn.start();
        this.owner.treeFragment.treeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
