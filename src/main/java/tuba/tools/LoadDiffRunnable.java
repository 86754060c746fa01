/*
 * Carries a diff path so that starting a LoadDiffTask can be posted and run later. The task
 * applies that diff to the open file.
 */
package tuba.tools;

class LoadDiffRunnable implements Runnable {

    final HexTableActivity activity;

    final String path;

    LoadDiffRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // LoadDiffTask uses the action bar title as the key for the open provider, so the title
        // must name that file.
        String title = activity.getSupportActionBar().getTitle().toString();
        // The arguments go in order: the open file's title, then the diff path.
        new LoadDiffTask(activity).execute(title, path);
    }
}
