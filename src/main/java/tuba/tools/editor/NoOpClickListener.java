package tuba.tools.editor;

import android.content.DialogInterface;

/**
 * Implementation of <code>DialogInterface.OnClickListener</code>
 * which allows to override positive button click to prevent close on click.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    final SelectionActionCallback owner;

    NoOpClickListener(SelectionActionCallback action) {
        owner = action;
    }

    /**
     * Lets the builder create the button; the handler set later on the button decides whether the
     * dialog closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
