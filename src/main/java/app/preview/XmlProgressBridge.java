/*
 * Adapts the formatter's listener callbacks into progress updates for an XML format task. The
 * opening call sends the total node count with the processed slot set to -1, and each closing call
 * sends the processed count with the total slot set to -1. The task's progress handler ignores the
 * -1 slot, so the two kinds of update never overwrite each other.
 */
package app.preview;

import app.xml.format.LineListener;

/**
 * Forwards {@link LineListener} callbacks as progress updates of an
 * {@link XmlPreviewFragment.XmlFormatTask}: the node total and the processed count.
 */
public class XmlProgressBridge implements LineListener {

    /**
     * The task whose progress bar receives the updates; fixed for the life of the bridge.
     */
    public final XmlPreviewFragment.XmlFormatTask task;

    public XmlProgressBridge(XmlPreviewFragment.XmlFormatTask task) {
        this.task = task;
    }

    @Override
    public void onOpen(int totalNodes) {
        // Sends [total, -1], which sets the bar's maximum and makes it determinate.
        XmlPreviewFragment.XmlFormatTask.reportTotal(
                task, new Integer[]{totalNodes, -1});
    }

    @Override
    public void onClose(int processedNodes) {
        // Sends [-1, processed], which moves the bar without changing its maximum.
        XmlPreviewFragment.XmlFormatTask.reportProgress(
                task, new Integer[]{-1, processedNodes});
    }
}
