package tuba.tools;

class ShowStringRunnable implements Runnable {

    final HexTableActivity activity;

    final String text;

    ShowStringRunnable(HexTableActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Opening the file named by text is deferred until this runnable runs.
        activity.openFile(text);
    }
}
