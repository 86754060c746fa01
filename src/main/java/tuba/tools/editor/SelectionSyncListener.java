/*
 * Mirrors the hex table's selection range into the FROM and TO header fields as 8-digit hex text.
 * Both fields are unwatched before their text is set, then watched again only if they were watched
 * before.
 */
package tuba.tools.editor;

import android.view.View;
import android.widget.EditText;

import tuba.tools.codec.HexUtils;
import tuba.tools.ui.RangeSelectListener;

/**
 * Keeps selection in hex table and in dialog editboxes in sync
 */
class SelectionSyncListener implements RangeSelectListener {

    final SelectionActionCallback owner;
    final EditText toField;
    final EditText fromField;

    SelectionSyncListener(SelectionActionCallback callback,
            EditText to, EditText from) {
        owner = callback;
        toField = to;
        fromField = from;
    }

    @Override
    public void onRangeSelected(View view, long start, long end) {
        // Events that arrive after the action mode has ended are ignored.
        if (owner.fragment.actionMode != null) {
            toField.setSelected(false);
            // unwatch reports whether a watcher was attached, so only fields that had one are
            // watched again below. This stops the new text from being parsed back into the
            // selection.
            final boolean fromWatching = owner.fragment.unwatchFrom(fromField);
            final boolean toWatching = owner.fragment.unwatchTo(toField);
            // The cursor position is saved and restored around setText. toPaddedHex(start, 4)
            // always yields 8 digits, for example 0x1A becomes "0000001a", and longer values keep
            // their last 8 digits.
            int position = fromField.getSelectionStart();
            fromField.setText(HexUtils.toPaddedHex(start, 4));
            fromField.setSelection(position);
            position = toField.getSelectionStart();
            toField.setText(HexUtils.toPaddedHex(end, 4));
            toField.setSelection(position);
            if (fromWatching) {
                owner.fragment.watchFrom(fromField);
            }
            if (toWatching) {
                owner.fragment.watchTo(toField);
            }
        }
    }
}
