/*
 * Keeps the selection end in step with the "to" address field. It then reapplies the selection and
 * scrolls so that the selection's start sits half a screen below the top.
 */
package tuba.tools.editor;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.blocks.EmptyBlock;

class ToAddressWatcher implements TextWatcher {
    ToAddressWatcher(HexFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
        // The interval is changed in place and set back, as in FromAddressWatcher.
        EmptyBlock interval = fragment.hexTable.getSelection();
        try {
            // Input is hex. Text that doesn't parse leaves the selection as it was, but the table
            // still scrolls to it. Values below the start are raised to it.
            long index = Long.parseLong(editable.toString(), 16);
            if(index < interval.getStart())
                index = interval.getStart();
            // With start 4 and text "2", the end is raised to 4, a one-byte selection; no upper
            // bound is applied here.
            interval.setEnd(index);
        } catch(NumberFormatException e) { }
        fragment.hexTable.setSelection(interval);
        // scroll so that the selection sits in the middle of the table
        long selectionPosition = interval.getStart();
        // With 20 rows of 16 columns and the selection at 0x200 (512), this seeks to 512 - 160 =
        // 352. A negative result clamps to 0.
        selectionPosition -= (fragment.hexTable.getRows() / 2) * fragment.hexTable.getColumns();
        if(selectionPosition < 0L)
            selectionPosition = 0L;
        fragment.hexTable.seekTo(selectionPosition);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    final HexFragment fragment;
}
