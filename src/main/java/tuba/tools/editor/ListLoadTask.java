/*
 * Lists a directory off the main thread and installs the result in the chooser. onPreExecute hides
 * the list and shows the activity's spinner, doInBackground calls loadFiles with the requested
 * path, and onPostExecute passes the list to showFiles on the main thread. Files come from
 * RootHelper, so the shell chosen in settings decides what can be listed. Any error is kept in
 * errorMessage, and a null list signals it.
 */
package tuba.tools.editor;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tuba.tools.codec.FileEntry;
import tuba.tools.codec.FileListAdapter;
import tuba.tools.codec.FileNameComparator;
import tuba.tools.codec.FileType;
import tuba.tools.shell.RootHelper;

class ListLoadTask extends AsyncTask {
    ListLoadTask(FileChooserFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected ArrayList loadFiles(String... params) {
        // The shared path is set first; showFiles and the chooser read it when the load ends.
        FileChooserFragment.currentPath = params[0];
        ArrayList filesList = new ArrayList();
        try {
            File parentDirectory = new File(FileChooserFragment.currentPath);
            List files = RootHelper.getInstance().listFiles(fragment.getActivity(), FileChooserFragment.currentPath);
            // Example: for /sdcard/Download the list gains a root entry / and a parent entry
            // /sdcard; at / neither is added.
            if(!FileChooserFragment.currentPath.equals("/")) {
                filesList.add(new FileEntry("/", FileType.ROOT_FILE));
                filesList.add(new FileEntry(parentDirectory.getParent(), FileType.PARENT_FILE));
            }
            for(Object file : files)
                filesList.add(new FileEntry((File)file));

            // Sorting runs after the root and parent entries are added, so the comparator decides
            // where they appear.
            Collections.sort(filesList, new FileNameComparator());
        } catch(Throwable e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return null;
        }
        return filesList;
    }

    protected void showFiles(ArrayList result) {
        super.onPostExecute(result);
        // The fragment may have been detached or lost its view while the load ran; in that case
        // nothing is touched.
        if(fragment.getActivity() == null || fragment.getView() == null)
            return;
        fragment.setListShown(true);
        fragment.getActivity().setProgressBarIndeterminateVisibility(false);
        if(result == null) {
            Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        } else {
            // items feeds navigateUp, and the fresh adapter starts unfiltered.
            fragment.items = result;
            fragment.pathView.setText(" > " + FileChooserFragment.currentPath);
            FileListAdapter adapter = new FileListAdapter(fragment.getActivity(), result);
            fragment.setListAdapter(adapter);
        }
    }

    protected Object doInBackground(Object params[]) {
        return loadFiles((String[])params);
    }

    protected void onPostExecute(Object result) {
        showFiles((ArrayList)result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        errorMessage = null;
        fragment.getActivity().setProgressBarIndeterminateVisibility(true);
        fragment.setListShown(false);
    }

    private String errorMessage;
    final FileChooserFragment fragment;
}
