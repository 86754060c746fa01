/*
 * Maps the endian radio choice to HexEditDialog.endianMode, 0 for big and 1 for little, and
 * redraws the value.
 */
package tuba.tools.ui;

import android.widget.RadioGroup;

import tuba.tools.R;

/**
 * Listener fired when changing endian mode
 *
 *
 */
class EndianModeListener implements RadioGroup.OnCheckedChangeListener {
    final HexEditDialog dialog;

    EndianModeListener(HexEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_be)
            HexEditDialog.endianMode = 0;
        else if (checkedId == R.id.button_le)
            HexEditDialog.endianMode = 1;

        // The bytes are read again and reversed or left as they are, so the field shows the same
        // bytes in the new order.
        dialog.refresh();
    }
}
