package tuba.tools.editor;

import android.app.Dialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tuba.tools.R;
import tuba.tools.codec.HexUtils;
import tuba.tools.ui.HexView;

class FillClickListener implements View.OnClickListener {

    final SelectionActionCallback owner;
    final EditText fromField;
    final EditText sizeField;
    final Dialog dialog;

    FillClickListener(SelectionActionCallback callback,
            EditText from, EditText size, Dialog popup) {
        owner = callback;
        fromField = from;
        sizeField = size;
        dialog = popup;
    }

    /**
     * The marker is shown and the selection cleared before validation, so both stay that way when
     * a field is empty. The dialog closes only after both fields pass.
     */
    @Override
    public void onClick(View v) {
        HexView hexView = (HexView)owner.fragment.getView().findViewById(R.id.hex_view);
        hexView.showPositionMarker(
                new Point(hexView.getWidth() / 2, hexView.getHeight() / 2));
        owner.fragment.hexTable.clearSelection();

        if (TextUtils.isEmpty(fromField.getText())) {
            fromField.setError(owner.fragment
                    .getString(R.string.cant_be_empty));
        } else if (TextUtils.isEmpty(sizeField.getText())) {
            sizeField.setError(owner.fragment
                    .getString(R.string.cant_be_empty));
        } else {
            // Only the first parsed byte is used as the fill value. "1ff" splits as 01, ff and
            // gives 0x01. Text with no word characters gives 0. The size is read as decimal.
            // A size that does not parse as an int is refused with an error on its field.
            byte[] data = HexUtils.hexToBytes(fromField.getText().toString());
            int size;
            try {
                size = Integer.parseInt(sizeField.getText().toString());
            } catch (NumberFormatException e) {
                sizeField.setError(owner.fragment.getString(R.string.wrong_input));
                return;
            }
            owner.fragment.hexTable.setMode(8);
            owner.fragment.hexTable.setFillDataSize(size);
            owner.fragment.hexTable.setFillValue(data.length > 0 ? data[0] : 0);
            owner.fragment.hexTable.invalidate();
            Toast.makeText(owner.fragment.getActivity(), R.string.put_marker,
                    Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
