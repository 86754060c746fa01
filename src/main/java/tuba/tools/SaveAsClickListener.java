/*
 * OK handler of the save-as dialog: it starts a SaveFileTask on the path currently typed in
 * fileDialog, then closes the dialog.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveAsClickListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final SelectFileDialog fileDialog;

    SaveAsClickListener(HexTableActivity activity, SelectFileDialog fileDialog) {
        this.activity = activity;
        this.fileDialog = fileDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is read at the moment OK is pressed, so whatever the field holds then is the
        // target.
        new SaveFileTask(activity).execute(new String[]{fileDialog.getFilePath()});
        // Saving to the path chosen in the dialog runs asynchronously, so the dialog closes
        // without waiting for it.
        dialog.dismiss();
    }
}
