package app.preview;

import com.cyneren.fragments.TreeListFragment;

/**
 * Reports progress to a {@link TreeListFragment.LoadPackagesTask} every 50 steps and at the end.
 */
public class TreeProgressReporter {
    public final TreeListFragment.LoadPackagesTask listener;
    public final int total;

    public TreeProgressReporter(TreeListFragment.LoadPackagesTask listener, int total) {
        this.listener = listener;
        this.total = total;
    }

    public void report(int when, int max) {
        if (when % 50 == 0 || when == max) {
            TreeListFragment.LoadPackagesTask task = listener;
            TreeListFragment.LoadPackagesTask.publish(task, new Integer[]{task.progressCount + when, total});
        }
    }
}
