package tuba.tools;

class RefreshRunnable implements Runnable {

    final HexTableActivity activity;

    final String text;

    RefreshRunnable(HexTableActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Showing the save-as dialog for text is deferred until this runs.
        activity.showSaveAsDialog(text);
    }
}
