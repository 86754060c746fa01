/*
 * Keeps the hex table's selection start in step with the "from" address field. After each edit the
 * table's selection object is updated, set back and scrolled to. The two earlier watcher hooks are
 * empty.
 */
package tuba.tools.editor;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.blocks.EmptyBlock;

/**
 * Listens for changes in available address field, when changed it tries parse
 * entry and set position in Hex table
 */
class FromAddressWatcher implements TextWatcher {

    final HexFragment fragment;

    FromAddressWatcher(HexFragment hexFragment) {
        fragment = hexFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Parses the field as hex, clamps it to the selection end and scrolls so the selection sits
     * mid-screen. Unparsable or empty text keeps the old position, but the selection and scroll
     * are still re-applied.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The object is changed in place and then passed to setSelection again, so the table takes
        // up the new position.
        final EmptyBlock selection = fragment.hexTable.getSelection();
        long position;

        try {
            position = Long.parseLong(s.toString(), 16);
            // Only the upper bound is clamped here: with a maximum of 0xfff, typing "2000" gives
            // 0xfff.
            if (position > selection.getMax()) {
                position = selection.getMax();
            }
            selection.setPosition(position);
        } catch (NumberFormatException e) {
            // whatever, just ignore
        }

        fragment.hexTable.setSelection(selection);
        // Division binds first. With 20 rows, 16 columns and position 512, this gives 512 - 10 *
        // 16 = 352. Results below zero start at 0.
        position = selection.getPosition() - fragment.hexTable.getRows() / 2
                * fragment.hexTable.getColumns();
        fragment.hexTable.seekTo(position >= 0 ? position : 0);
    }
}
