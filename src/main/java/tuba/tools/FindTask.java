/*
 * Runs a byte search on the current hex fragment in the background behind a progress dialog. The
 * fragment is asked for the next match in the chosen direction. When the search ends, the
 * superclass post-execute runs first. Then a match's hex offset is shown in a toast and a runnable
 * is posted to mark the match and scroll to it; otherwise a not-found toast is shown. Dismissing
 * the dialog tells the hex table to stop searching.
 */
package tuba.tools;

import android.content.DialogInterface;
import android.widget.Toast;

import tuba.tools.codec.AbstractProgressTask;
import tuba.tools.blocks.EmptyBlock;
import tuba.tools.ui.HexTable;

class FindTask extends AbstractProgressTask {

    final HexTableActivity activity;
    private boolean searchBackward;

    public FindTask(HexTableActivity activity, boolean searchBackward) {
        super(activity, false);
        this.activity = activity;
        this.searchBackward = searchBackward;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return searchBytes((byte[][]) params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing the progress dialog stops a running search.
        activity.getCurrentFragment().getHexTable().stopSearch();
    }

    @Override
    protected void onPostExecute(Object res) {
        showFindResult((EmptyBlock) res);
    }

    protected EmptyBlock searchBytes(byte[]... patterns) {
        // Only the first pattern is searched; any further arrays passed to execute are ignored.
        return activity.getCurrentFragment().findMatch(patterns[0], searchBackward);
    }

    protected void showFindResult(EmptyBlock section) {
        super.onPostExecute(section);
        if (section != null) {
            Toast.makeText(activity,
                    activity.getString(R.string.find_at) + " : (#" + Long.toHexString(section.getOffset()) + ")",
                    Toast.LENGTH_SHORT).show();
            HexTable table = activity.getCurrentFragment().getHexTable();
            // Posting defers the marking and seek to a later pass of the table's message queue
            // instead of running them inside this callback.
            table.post(new MarkSectionRunnable(this, table, section));
        } else {
            Toast.makeText(activity, R.string.not_found, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
