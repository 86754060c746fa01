/*
 * OK handler of the save-diff dialog: it hands the open file's title and the typed target path to
 * a SaveDiffTask.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveDiffClickListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final SelectFileDialog fileDialog;

    SaveDiffClickListener(HexTableActivity activity, SelectFileDialog fileDialog) {
        this.activity = activity;
        this.fileDialog = fileDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The title selects the open provider and the chosen path is the target; the dialog closes
        // before saving finishes.
        String title = activity.getSupportActionBar().getTitle().toString();
        // In the tests the field starts as the open file's path plus ".diff", and success shows a
        // toast naming the saved path.
        new SaveDiffTask(activity).execute(title, fileDialog.getFilePath());
        dialog.dismiss();
    }
}
