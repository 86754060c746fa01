/*
 * Carries a path so that the editor's openFile call can be posted and run later.
 */
package tuba.tools;

class OpenFileRunnable implements Runnable {

    final HexTableActivity activity;

    final String path;

    OpenFileRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // Opening the file named by path is deferred until this runnable runs.
        activity.openFile(path);
    }
}
