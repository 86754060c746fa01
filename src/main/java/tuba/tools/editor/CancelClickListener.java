/*
 * Handles the cancel button of the chooser's create dialog by dismissing the dialog, which leaves
 * the current listing and path unchanged.
 */
package tuba.tools.editor;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final FileChooserFragment fragment;
}
