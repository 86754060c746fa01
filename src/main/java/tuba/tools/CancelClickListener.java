/*
 * Handles the negative button of a file dialog by passing the click to its negative listener if
 * one is set, otherwise by simply dismissing the dialog.
 */
package tuba.tools;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SelectFileDialog dialog;

    CancelClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        if (dialog.negativeListener != null)
            dialog.negativeListener.onClick(dlg, which);
        else
            dlg.dismiss();
    }
}
