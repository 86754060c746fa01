/*
 * Hides the backward-search check box once a dialog appears, looking it up in the dialog given at
 * construction, not the one passed to the show callback.
 */
package tuba.tools.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import tuba.tools.R;

class DialogShowListener implements DialogInterface.OnShowListener {
    final JumpDialog owner;
    final Dialog dialog;

    DialogShowListener(JumpDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Initially the Backward search check box hidden
        this.dialog.findViewById(R.id.search_backward_box).setVisibility(View.GONE);
    }
}
