/*
 * Maps the edit-mode radio choice to HexEditDialog.editMode (1 hex, 2 decimal, 3 ASCII) and
 * redraws the value in that form.
 */
package tuba.tools.ui;

import android.widget.RadioGroup;

import tuba.tools.R;

/**
 * Listener fired when changing editing mode
 *
 *
 */
class EditModeListener implements RadioGroup.OnCheckedChangeListener {
    final HexEditDialog dialog;

    EditModeListener(HexEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_hex)
            HexEditDialog.editMode = 1;
        else if (checkedId == R.id.button_dec)
            HexEditDialog.editMode = 2;
        else if (checkedId == R.id.button_ascii)
            HexEditDialog.editMode = 3;

        // refresh reloads the field from the file, so any unsaved typing is replaced.
        dialog.refresh();
    }
}
