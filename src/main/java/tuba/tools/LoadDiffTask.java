/*
 * Background task, run behind AbstractProgressTask, that loads saved changes from a file into an
 * already opened document. paths[0] names the document as known to ProviderManager and paths[1] is
 * the changes file. The result travels as a map holding either "file_name" or "error". The UI step
 * shows a toast for that result and, on success, redraws the current hex table.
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
import tuba.tools.editor.HexFragment;

class LoadDiffTask extends AbstractProgressTask<String, Void, Map> {

    final HexTableActivity activity;

    public LoadDiffTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.loading_process), false);
        this.activity = activity;
    }

    protected Map loadDiff(String... paths) {
        FileProvider document = null;
        // Expects at least two paths; with fewer, ArrayIndexOutOfBoundsException is thrown before
        // anything loads.
        String fileTitle = paths[0];
        String filePath = paths[1];
        try {
            // A lookup failure is only printed; document stays null and is reported below as not
            // opened.
            document = ProviderManager.getInstance().getProvider(fileTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map result = new HashMap();
        if (document != null) {
            try {
                File file = new File(filePath);
                document.loadChanges(file);
                result.put("file_name", filePath);
            } catch (HexException e) {
                e.printStackTrace();
                result.put("error", e.getMessage());
            }
        } else {
            result.put("error", activity.getString(R.string.file_not_opened));
        }
        return result;
    }

    protected void onDiffLoaded(Map result) {
        // The base post-execute runs before the result is shown, unlike in OpenFileTask where it
        // runs last.
        super.onPostExecute(result);
        // Each map holds exactly one of the two keys, so an error never reaches the redraw.
        if (result.containsKey("error")) {
            String message = activity.getString(R.string.error) + " : "
                    + result.get("error");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            HexFragment fragment = activity.getCurrentFragment();
            // Redraws so the loaded changes become visible; this requires a current fragment.
            fragment.getHexTable().invalidate();
            String message = activity.getString(R.string.diff_loaded) + " : "
                    + result.get("file_name");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Map doInBackground(String[] params) {
        return loadDiff(params);
    }

    @Override
    protected void onPostExecute(Map result) {
        onDiffLoaded(result);
    }
}
