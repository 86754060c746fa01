package tuba.tools;

class UpdateRunnable implements Runnable {

    final HexTableActivity activity;

    final String text;

    UpdateRunnable(HexTableActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Showing the save-diff dialog for text is deferred until this runs.
        activity.showSaveDiffDialog(text);
    }
}
