package tuba.tools.editor;

import android.view.View;
import android.widget.EditText;

import tuba.tools.blocks.EmptyBlock;
import tuba.tools.codec.HexUtils;

/**
 * Handles focus changes of the TO input field in the selection header.
 * While focused the field is watched; on blur the watch is removed and the
 * field shows the current selection end.
 */
class ToFocusListener implements View.OnFocusChangeListener {

    final SelectionActionCallback owner;
    final EditText input;

    ToFocusListener(SelectionActionCallback callback, EditText to) {
        owner = callback;
        input = to;
    }

    /**
     * Same pattern as the FROM field, but with the TO watcher and the selection end.
     * Unwatching first keeps the formatted text from being parsed back in.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            owner.fragment.unwatchTo(input);
            final EmptyBlock selection = owner.fragment.hexTable.getSelection();
            input.setText(HexUtils.toPaddedHex(selection.getMax(), 4));
        } else {
            owner.fragment.watchTo(input);
        }
    }
}
