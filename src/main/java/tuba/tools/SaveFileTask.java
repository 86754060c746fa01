/*
 * Saves the active document in the background behind a cancellable progress dialog. The document
 * is captured when the task is constructed. saveDocument calls save when there is no name or the
 * name matches the current path, and saveAs for a new path; progress flows through
 * SaveProgressListener into publishProgress. The result map holds either an error message or a
 * file name, which is null for a plain save. handleResult turns it into a toast and opens a new
 * path as a document.
 */
package tuba.tools;

import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tuba.tools.codec.AbstractProgressTask;
import tuba.tools.codec.HexException;
import tuba.tools.blocks.FileProvider;

class SaveFileTask extends AbstractProgressTask {

    final HexTableActivity activity;
    /**
     * Null when no document was active at construction.
     */
    FileProvider doc;

    public SaveFileTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.saving_process), true);
        this.activity = activity;
        doc = activity.getActiveDocument();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveDocument((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (doc != null) {
            // Cancelling tells the document to stop and reports this in a toast; nothing is shown
            // when there was no document.
            doc.cancel();
            Toast.makeText(activity,
                    activity.getString(R.string.save_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(Object res) {
        handleResult((Map) res);
    }

    // lets the progress listener publish the progress of this task
    void reportProgress(int percent) {
        publishProgress(new Integer[]{percent});
    }

    protected void handleResult(Map res) {
        super.onPostExecute(res);
        if (res.containsKey("error"))
            Toast.makeText(
                    activity,
                    activity.getString(R.string.file_not_saved) + ":\n"
                            + res.get("error"), Toast.LENGTH_SHORT)
                    .show();
        else if (res.containsKey("file_name")) {
            String fileName = (String) res.get("file_name");
            if (fileName!=null) {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.file_saved) + ":\n"
                                + fileName,
                        Toast.LENGTH_SHORT).show();
                // A save-as to a different path opens that file, which then becomes the active
                // document.
                if (!fileName.equals(activity.getActiveDocument().getFilePath()))
                    activity.openFile(fileName);
            } else
                Toast.makeText(
                        activity,
                        activity.getString(R.string.file_saved),
                        Toast.LENGTH_SHORT).show();

        } else
            throw new IllegalStateException("We got a problem here!");
    }

    protected Map saveDocument(String... params) {
        String fileName = null;
        // Only exactly one argument counts as a target name; zero or several arguments mean a
        // plain save.
        if (params.length == 1)
            fileName = params[0];
        doc.setListener(new SaveProgressListener(this));
        Map res = new HashMap();
        try {
            // if the new file name is the same as the current
            if (fileName == null || fileName.equals(doc.getFilePath()))
                doc.save();
            else
                doc.saveAs(new File(fileName));
            // Stored even when null, so handleResult can tell a plain save (null) from a save-as
            // (a path).
            res.put("file_name", fileName);
        } catch (HexException e) {
            e.printStackTrace();
            // The HexException message becomes the error entry; other exceptions are not caught
            // here.
            res.put("error", e.getMessage());
        }
        return res;
    }

}
