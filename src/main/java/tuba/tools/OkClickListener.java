/*
 * Passes the OK-button click to the dialog's positive listener; when none is set, it does nothing
 * at all.
 */
package tuba.tools;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final SelectFileDialog dialog;

    OkClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        if (dialog.positiveListener != null)
            dialog.positiveListener.onClick(dlg, which);
    }
}
