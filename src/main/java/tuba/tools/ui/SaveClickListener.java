package tuba.tools.ui;

import android.view.View;

/**
 * Listener fired when pressing the save button
 * in the hex editor dialog
 *
 */

class SaveClickListener implements View.OnClickListener {
    final HexEditDialog dialog;

    SaveClickListener(HexEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // On failure the dialog stays open, showing any error set by save.
        if (dialog.save())
            dialog.dismiss();
    }
}
