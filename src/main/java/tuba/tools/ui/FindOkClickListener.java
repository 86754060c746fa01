package tuba.tools.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.math.BigInteger;

import tuba.tools.R;
import tuba.tools.codec.HexUtils;

/**
 * Fired when the user is done with the
 * find dialog and wants to begin the search
 *
 */
class FindOkClickListener implements DialogInterface.OnClickListener {
    final BaseFindDialog dialog;

    FindOkClickListener(BaseFindDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Checks for validity then gets the search query along with the selected
     * direction
     */
    @Override
    public void onClick(DialogInterface editDialog, int which) {
        String searchText = dialog.findText.getText().toString().trim();

        // Empty input only shows a toast. The AlertDialog button still closes the dialog.
        if (searchText.length() == 0)
            Toast.makeText(dialog.getActivity(), R.string.wrong_input,
                    Toast.LENGTH_SHORT).show();
        else {
            // The query is stored before parsing, so the text is remembered even if the parse
            // below fails. Text that does not parse in the chosen mode only shows a toast.
            dialog.query = searchText;
            RadioGroup group = (RadioGroup) dialog.getDialog()
                    .findViewById(R.id.find_radio_group);

            byte[] searchBuffer = null;

            // The checked radio button decides the parse, not the mode field.
            try {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.find_binary_option:
                        searchBuffer = HexUtils.hexToBytes(searchText);
                        break;
                    case R.id.find_ascii_option:
                        searchBuffer = searchText.getBytes();
                        break;
                    case R.id.find_dec_option:
                        searchBuffer = HexUtils.hexToBytes(new BigInteger(searchText, 10).toString(16));
                        break;
                    default:
                        throw new IllegalStateException("No handle for radiogroup");
                }
            } catch (NumberFormatException e) {
                Toast.makeText(dialog.getActivity(), R.string.wrong_input,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            CheckBox direction = (CheckBox) dialog.getDialog().
                    findViewById(R.id.search_backward_box);
            dialog.searchBackward = direction.isChecked();

            // Without a listener the bytes are computed and dropped.
            if (dialog.listener != null) {
                dialog.listener.onBytesEntered(searchBuffer, dialog.searchBackward);
            }
        }
    }
}
