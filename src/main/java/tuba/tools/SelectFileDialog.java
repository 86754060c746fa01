/*
 * Dialog for picking a target file path. It has an editable path field prefilled from the
 * "SelectFileDialog.file_name" argument, a Browse button, and OK and Cancel buttons. Each button
 * is wired to a small forwarding listener that calls whatever callback the host has stored in the
 * matching field, so the host must set these before the dialog is clicked. Retaining the instance
 * keeps those listener fields across configuration changes, since they are not part of the saved
 * arguments.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class SelectFileDialog extends DialogFragment {

    String initialPath;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener browseListener;

    /**
     * Reads the current text of the path field, so it reflects user edits; returns null before the
     * dialog exists.
     */
    public String getFilePath() {
        if (getDialog() != null)
            return ((EditText) getDialog().findViewById(R.id.file_path)).getText().toString();
        return null;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setBrowseListener(DialogInterface.OnClickListener browseListener) {
        this.browseListener = browseListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            initialPath = getArguments().getString("SelectFileDialog.file_name");
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.save_file_dilaog, null);
        view.findViewById(R.id.browse_button).setOnClickListener(new BrowseClickListener(this));
        ((EditText) view.findViewById(R.id.file_path)).setText(initialPath);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_file)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .create();
    }

}
