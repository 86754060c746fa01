/*
 * Browse button of the save-diff dialog, which lets the target path be picked in the file browser
 * instead of typed.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveDiffBrowseListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final String path;

    SaveDiffBrowseListener(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the file browser with request code 3 for the given path, then closes the dialog.
        activity.launchFileBrowser(3, path);
        dialog.dismiss();
    }
}
