/*
 * Opens the byte edit dialog when a cell of the hex table is tapped, passing the file path and the
 * byte index as arguments.
 */
package tuba.tools.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import tuba.tools.ui.ByteSelectListener;
import tuba.tools.ui.HexEditDialog;

class HexByteClickHandler implements ByteSelectListener {
    HexByteClickHandler(HexFragment fragment) {
        this.fragment = fragment;
    }

    public void onByteSelected(View view, long index, int value) {
        // Taps are ignored during a selection action mode or before a file is loaded.
        if(fragment.actionMode != null || fragment.hexTable.getProvider() == null)
            return;
        // Looking the dialog up by its tag keeps a second tap from stacking another dialog on top.
        HexEditDialog editDialog = (HexEditDialog)fragment.getFragmentManager().findFragmentByTag(HexEditDialog.TAG);
        if(editDialog != null)
            return;
        Bundle args = new Bundle();
        args.putString(HexEditDialog.ARG_PROVIDER, fragment.provider.getFilePath());
        args.putLong(HexEditDialog.ARG_INDEX, index);
        editDialog = (HexEditDialog)Fragment.instantiate(fragment.getActivity(), HexEditDialog.class.getName(), args);
        // The dismiss listener redraws the table after editing.
        editDialog.setOnDismissListener(new DialogDismissListener(this));
        editDialog.show(fragment.getFragmentManager(), HexEditDialog.TAG);
    }

    final HexFragment fragment;
}
