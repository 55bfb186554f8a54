/*
 * Reports why opening a package failed by picking one of three toasts, logging the exception
 * wrapped with context and finishing the hosting activity on every path.
 */
package app.preview;

import com.cyneren.R;
import com.cyneren.fragments.TreeListFragment;

import java.io.File;

import app.core.apk.ApkSource;
import app.dex.errors.UnsupportedFileException;
import core.log.api.Logger;

public class OpenFailureTask implements Runnable {
    public final TreeListFragment.LoadPackagesTask task;
    public final Exception exception;

    public OpenFailureTask(TreeListFragment.LoadPackagesTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        // A root-required package is checked first, and its failure is reported as a root problem
        // regardless of whether any file is readable.
        if (this.task.apk.rootRequired) {
            this.task.treeFragment.showToast(R.string.packages_toast_root_failed);
            Logger.log(new RuntimeException("Could not access file as root", this.exception));
            this.task.treeFragment.getActivity().finish();
            return;
        }
        boolean anyReadable = false;
        // Stops at the first readable source path. An empty source list leaves anyReadable false.
        for (ApkSource source : this.task.apk.sources) {
            if (new File(source.path).canRead()) {
                anyReadable = true;
                break;
            }
        }
        // If at least one source can be read, the file is reported as unsupported, otherwise as
        // unreadable; both cases log the same message and differ only in the toast.
        if (anyReadable) {
            this.task.treeFragment.showToast(R.string.packages_toast_opening_failed_unsupported);
            Logger.log(new UnsupportedFileException("Opening file failed, not supported", this.exception));
            this.task.treeFragment.getActivity().finish();
            return;
        }
        this.task.treeFragment.showToast(R.string.packages_toast_opening_failed_unreadable);
        Logger.log(new UnsupportedFileException("Opening file failed, not supported", this.exception));
        this.task.treeFragment.getActivity().finish();
    }
}
