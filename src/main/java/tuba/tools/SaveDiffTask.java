/*
 * Writes the changes of an open document on a background thread: it looks up the document by title
 * (paths[0]) and saves its changes to the file at paths[1]. The outcome is a map with either
 * "file_name" or "error". The UI step turns that map into a toast naming the saved file or the
 * error.
 */
package tuba.tools;

import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tuba.tools.codec.AbstractProgressTask;
import tuba.tools.codec.HexException;
import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;

class SaveDiffTask extends AbstractProgressTask<String, Void, Map> {

    final HexTableActivity activity;

    public SaveDiffTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.saving_process), false);
        this.activity = activity;
    }

    protected Map saveDiff(String... paths) {
        FileProvider document = null;
        String fileTitle = paths[0];
        String filePath = paths[1];
        try {
            // A lookup exception is printed and leaves document null, which becomes the not-opened
            // error below.
            document = ProviderManager.getInstance().getProvider(fileTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map result = new HashMap();
        if (document != null) {
            try {
                File file = new File(filePath);
                document.saveChanges(file);
                result.put("file_name", filePath);
            } catch (HexException e) {
                // Unlike LoadDiffTask, the exception is not printed; only its message reaches the
                // user.
                result.put("error", e.getMessage());
            }
        } else {
            result.put("error", activity.getString(R.string.file_not_opened));
        }
        return result;
    }

    protected void onSaveFinished(Map result) {
        // The base AbstractProgressTask post-execute runs before the toast is shown.
        super.onPostExecute(result);
        if (result.containsKey("error")) {
            String message = activity.getString(R.string.error) + " : "
                    + result.get("error");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            String message = activity.getString(R.string.file_saved) + " : "
                    + result.get("file_name");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Map doInBackground(String[] params) {
        return saveDiff(params);
    }

    @Override
    protected void onPostExecute(Map result) {
        onSaveFinished(result);
    }
}
