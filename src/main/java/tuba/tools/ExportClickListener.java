package tuba.tools;

import android.content.DialogInterface;

class ExportClickListener implements DialogInterface.OnClickListener {

    final HexTableActivity activity;

    final SelectFileDialog item;

    ExportClickListener(HexTableActivity activity, SelectFileDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new SaveFileTask(activity)).execute(new String[]{item.getFilePath()});
        // Saving to the path chosen in the dialog runs asynchronously, so the dialog closes
        // without waiting for it.
        dialog.dismiss();
    }
}
