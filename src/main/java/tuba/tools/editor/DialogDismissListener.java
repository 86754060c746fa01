/*
 * Redraws the hex table once the byte edit dialog closes, so that a value changed in the dialog
 * shows up in the grid.
 */
package tuba.tools.editor;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener(HexByteClickHandler listener) {
        this.listener = listener;
    }

    public void onDismiss(DialogInterface dialog) {
        listener.fragment.hexTable.invalidate();
    }

    final HexByteClickHandler listener;
}
