package tuba.tools;

import android.content.DialogInterface;

class TableOptionListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    TableOptionListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 2 has no starting path, and unlike the other table actions this listener
        // does not dismiss the dialog.
        activity.launchFileBrowser(2, null);
    }
}
