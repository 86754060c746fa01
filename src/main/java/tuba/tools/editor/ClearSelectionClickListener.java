/*
 * Negative-button handler of the fill dialog. It clears the hex table's selection, sets its mode
 * to 0, hides the position marker and redraws the table.
 */
package tuba.tools.editor;

import android.content.DialogInterface;

import tuba.tools.R;
import tuba.tools.ui.HexView;

class ClearSelectionClickListener implements DialogInterface.OnClickListener {

    final SelectionActionCallback owner;

    ClearSelectionClickListener(SelectionActionCallback action) {
        owner = action;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reaches the table and view through the owning callback's fragment, whose view must still
        // exist.
        owner.fragment.hexTable.clearSelection();
        owner.fragment.hexTable.setMode(0);
        HexView hexView = (HexView)owner.fragment
                .getView().findViewById(R.id.hex_view);
        hexView.hidePositionMarker();
        owner.fragment.hexTable.invalidate();
    }
}
