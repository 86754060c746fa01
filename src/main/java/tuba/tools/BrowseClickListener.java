/*
 * Forwards a browse-button click to the owning dialog's browse listener, with which set to 0, or
 * ignores it when none is set.
 */
package tuba.tools;

import android.view.View;

class BrowseClickListener implements View.OnClickListener {
    final SelectFileDialog dialog;

    BrowseClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.browseListener != null)
            dialog.browseListener.onClick(dialog.getDialog(), 0);
    }
}
