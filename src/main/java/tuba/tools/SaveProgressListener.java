/*
 * Relays the document's save progress percentages to SaveFileTask, which publishes them as task
 * progress.
 */
package tuba.tools;

import tuba.tools.blocks.ProgressListener;

class SaveProgressListener implements ProgressListener {
    final SaveFileTask task;

    SaveProgressListener(SaveFileTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int percent) {
        task.reportProgress(percent);
    }
}
