/*
 * Turns the byte-size radio choice into HexEditDialog.byteWidth of 1, 2 or 4 and redraws the
 * dialog, so the value is read again at that width.
 */
package tuba.tools.ui;

import android.widget.RadioGroup;

import tuba.tools.R;

/**
 * Listener fired when changing byte size mode
 *
 *
 */
class ByteSizeListener implements RadioGroup.OnCheckedChangeListener {
    final HexEditDialog dialog;

    ByteSizeListener(HexEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves the width as it was, but refresh still runs.
        if (checkedId == R.id.button_byte)
            HexEditDialog.byteWidth = 1;
        else if (checkedId == R.id.button_short)
            HexEditDialog.byteWidth = 2;
        else if (checkedId == R.id.button_int)
            HexEditDialog.byteWidth = 4;

        dialog.refresh();
    }
}
