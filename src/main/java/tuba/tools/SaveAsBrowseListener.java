/*
 * Browse button of the save-as dialog: it opens the file browser at path under request code 4,
 * launching first and then dismissing the dialog.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveAsBrowseListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final String path;

    SaveAsBrowseListener(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same as SaveDiffBrowseListener, but with request code 4.
        activity.launchFileBrowser(4, path);
        dialog.dismiss();
    }
}
