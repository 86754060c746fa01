/*
 * Carries a path so that showing the save-as dialog can be posted and run later.
 */
package tuba.tools;

class ShowSaveAsRunnable implements Runnable {

    final HexTableActivity activity;

    final String path;

    ShowSaveAsRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // Showing the save-as dialog for path is deferred until this runs.
        activity.showSaveAsDialog(path);
    }
}
