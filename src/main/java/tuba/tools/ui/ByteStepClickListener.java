/*
 * Moves the hex edit dialog one value back or forward, after saving the value being edited.
 */
package tuba.tools.ui;

import android.view.View;

import tuba.tools.R;

/**
 * Listener for changing byte values in the hex
 * editor dialog
 *
 *
 */
class ByteStepClickListener implements View.OnClickListener {
    final HexEditDialog dialog;

    ByteStepClickListener(HexEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The step happens only when save succeeds, so invalid input keeps the dialog at its
        // offset. With byteWidth 4, forward moves offset from 8 to 12.
        if (dialog.save()) {
            switch (v.getId()) {
                case R.id.backByteButton:
                    dialog.offset -= HexEditDialog.byteWidth;
                break;

                case R.id.forwardByteButton:
                    dialog.offset += HexEditDialog.byteWidth;
                break;
            }

            dialog.refresh();
        }
    }
}
