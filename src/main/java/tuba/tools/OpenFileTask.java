/*
 * Opens a document by path on a background thread through ProviderManager, then on the UI thread
 * either shows it or reports the failure. On success, the path is added to the drawer list if it
 * is absent, and the document's fragment is shown with a fade. The action bar home button and the
 * drawer are then enabled, and the options menu is rebuilt. Failure is signalled by a null result,
 * and the caught throwable is kept in error for the message.
 */
package tuba.tools;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import tuba.tools.codec.AbstractProgressTask;
import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;

class OpenFileTask extends AbstractProgressTask<String, Object, FileProvider> {

    /**
     * Set on the background thread and read in onDocumentOpened when the result is null.
     */
    private Throwable error;

    final HexTableActivity activity;

    public OpenFileTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.file_opening), false);
        this.activity = activity;
    }

    protected FileProvider openDocument(String... paths) {
        FileProvider document = null;
        try {
            document = ProviderManager.getInstance().getProvider(paths[0]);
        } catch (Throwable e) {
            // Catches Throwable, not only Exception, so errors such as OutOfMemoryError also end
            // as a message.
            error = e;
        }
        return document;
    }

    protected void onDocumentOpened(FileProvider result) {
        if (result != null) {
            String filePath = result.getFilePath();
            // Add the opened file in the drawer
            ArrayAdapter<String> adapter = (ArrayAdapter) activity.drawerList.getAdapter();
            // getPosition returns -1 for an absent item, so each path appears once in the drawer
            // even if the file is opened again.
            if (adapter.getPosition(filePath) < 0) {
                adapter.add(filePath);
            }
            // Set content view
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // The document's own path from getFilePath, not the requested string, identifies the
            // fragment to show.
            activity.showFragment(transaction, filePath);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // Unlock the drawer
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Reload menu options
            activity.supportInvalidateOptionsMenu();
        } else {
            String message = activity.getString(R.string.cant_open_file) + ":\n"
                    + error.getMessage();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        // The base post-execute runs last here, after all UI updates.
        super.onPostExecute(result);
    }

    @Override
    protected FileProvider doInBackground(String[] params) {
        return openDocument(params);
    }

    @Override
    protected void onPostExecute(FileProvider result) {
        onDocumentOpened(result);
    }
}
