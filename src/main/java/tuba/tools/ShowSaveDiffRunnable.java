/*
 * Carries a path so that showing the save-diff dialog can be posted and run later.
 */
package tuba.tools;

class ShowSaveDiffRunnable implements Runnable {

    final HexTableActivity activity;

    final String path;

    ShowSaveDiffRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // Showing the save-diff dialog for path is deferred until this runs.
        activity.showSaveDiffDialog(path);
    }
}
