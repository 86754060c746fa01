package tuba.tools;

import android.content.DialogInterface;

class SecondTableActionListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final String path;

    SecondTableActionListener(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same as the other table action, but with request code 4.
        activity.launchFileBrowser(4, path);
        dialog.dismiss();
    }
}
