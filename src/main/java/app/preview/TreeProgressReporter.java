/*
 * Passes loading progress on to a package loading task, but only at intervals, to limit UI
 * updates. Each report adds the task's existing progress count to the current step and publishes
 * that together with the fixed total.
 */
package app.preview;

import com.cyneren.fragments.TreeListFragment;

/**
 * Reports progress to a {@link TreeListFragment.LoadPackagesTask} every 50 steps and at the end.
 */
public class TreeProgressReporter {
    public final TreeListFragment.LoadPackagesTask task;
    /**
     * The overall total sent as the second value of each update.
     */
    public final int total;

    public TreeProgressReporter(TreeListFragment.LoadPackagesTask task, int total) {
        this.task = task;
        this.total = total;
    }

    public void report(int step, int max) {
        // Publishes on multiples of 50 and on the last step, e.g. steps 50, 100 and 137 when max
        // is 137, and sends the task's progress count plus the step, and the total.
        if (step % 50 == 0 || step == max) {
            TreeListFragment.LoadPackagesTask.publish(task, new Integer[]{task.progressCount + step, total});
        }
    }
}
