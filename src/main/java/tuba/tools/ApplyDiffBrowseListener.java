/*
 * Dialog button handler whose click opens the editor's file browser; in the tests, request code 2
 * is the one the apply-diff menu uses to pick the diff file.
 */
package tuba.tools;

import android.content.DialogInterface;

class ApplyDiffBrowseListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    ApplyDiffBrowseListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 2 has no starting path, and unlike the other browse listeners this one
        // does not dismiss the dialog.
        activity.launchFileBrowser(2, null);
    }
}
