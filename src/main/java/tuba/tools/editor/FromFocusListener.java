package tuba.tools.editor;

import android.view.View;
import android.widget.EditText;

import tuba.tools.blocks.EmptyBlock;
import tuba.tools.codec.HexUtils;

/**
 * Handles focus changes of the FROM input field in the selection header.
 * While focused the field is watched; on blur the watch is removed and the
 * field shows the current selection position.
 */
class FromFocusListener implements View.OnFocusChangeListener {

    final SelectionActionCallback owner;
    final EditText input;

    FromFocusListener(SelectionActionCallback callback, EditText from) {
        owner = callback;
        input = from;
    }

    /**
     * The watcher is removed before setText, so writing the formatted position does not feed back
     * into the table. On blur the field shows the position as 8 hex digits.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            owner.fragment.unwatchFrom(input);
            final EmptyBlock selection = owner.fragment.hexTable.getSelection();
            input.setText(HexUtils.toPaddedHex(selection.getPosition(), 4));
        } else {
            owner.fragment.watchFrom(input);
        }
    }
}
