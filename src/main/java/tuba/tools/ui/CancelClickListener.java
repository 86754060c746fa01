package tuba.tools.ui;

import android.content.DialogInterface;

/**
 * Simple listener fired when user clicks the Cancel button
 *
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final BaseFindDialog dialog;

    CancelClickListener(BaseFindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parameter shadows the field, so this dismisses the DialogInterface passed in.
        dialog.dismiss();
    }
}
