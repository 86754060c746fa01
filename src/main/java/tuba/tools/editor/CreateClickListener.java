/*
 * Handles OK in the chooser's create dialog by reading the dialog view's radio group and name
 * field. Choosing a file creates nothing on disk: currentPath plus the name is passed to
 * finishWithFile, so the caller gets a path that may not exist yet. Choosing a directory creates
 * it through RootHelper and then reloads currentPath so that it appears in the list.
 */
package tuba.tools.editor;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import tuba.tools.R;
import tuba.tools.shell.RootHelper;

class CreateClickListener implements DialogInterface.OnClickListener {
    CreateClickListener(FileChooserFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int which) {
        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.create_group);
        try {
            RootHelper rootHelper = RootHelper.getInstance();
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if(checkedId == R.id.file_radio) {
                String newFileName = ((TextView)view.findViewById(R.id.file_name)).getText().toString();
                // An empty name does nothing, and the dialog simply closes.
                if(!TextUtils.isEmpty(newFileName)) {
                    // Example: with currentPath /sdcard and the name notes.txt, the path is
                    // /sdcard/notes.txt.
                    String fullPath = FileChooserFragment.currentPath + "/" + newFileName;
                    fragment.finishWithFile(fullPath);
                }
            } else if(checkedId == R.id.dir_radio) {
                String dirName = ((TextView)view.findViewById(R.id.file_name)).getText().toString();
                if(!TextUtils.isEmpty(dirName)) {
                    rootHelper.createNewDirectory(fragment.getActivity(), FileChooserFragment.currentPath + "/" + dirName);
                    fragment.loadDirectory(FileChooserFragment.currentPath);
                }
            }
        } catch(IOException e) {
            // An IOException from getting the shell or from making the directory is shown as a
            // toast.
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    final FileChooserFragment fragment;
    final View view;
}
