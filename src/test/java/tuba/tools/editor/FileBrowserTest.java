/*
 * Drives FileBrowserActivity and its FileChooserFragment under Robolectric over a temporary
 * folder. It covers listing, entering a folder and backing out, filtering through the search
 * action view, showing a full path on long press, and creating a folder or returning a new file
 * name as the activity result. open seeds the folder, points the static currentPath at it and
 * waits for the first adapter. rows reads the row texts as drawn, and reloadAfter runs an action
 * and waits until the fragment holds a different adapter object.
 */
package tuba.tools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.FileBrowserActivity;
import tuba.tools.Jobs;
import tuba.tools.R;
import tuba.tools.codec.FileListAdapter;
import tuba.tools.shell.RootHelper;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileBrowserActivity activity;
    private FileChooserFragment chooser;
    private String dir;

    @After
    public void tearDown() {
        // currentPath is static and open sets it, so it is reset to keep one test's folder out of
        // the next.
        FileChooserFragment.resetPath();
        // The RootHelper singleton outlives each test, so its shell is finished here.
        RootHelper.getInstance().finish();
    }

    private void open() throws Exception {
        new File(tmp.newFolder("beta"), "inner.txt").createNewFile();
        tmp.newFolder("Alpha");
        tmp.newFile("zed.txt");
        tmp.newFile("aa.bin");
        tmp.newFolder("made dir");
        tmp.newFile("two words.bin");
        dir = tmp.getRoot().getAbsolutePath();
        FileChooserFragment.currentPath = dir;
        // req_id comes back as the result code and file_name fills the new-file dialog, as
        // createsFolderThenFile checks.
        Intent intent = new Intent().putExtra("req_id", 7).putExtra("file_name", "new.bin");
        activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        chooser = (FileChooserFragment) activity.getSupportFragmentManager().findFragmentByTag(FileChooserFragment.TAG);
        // The list is filled asynchronously, so its adapter is waited for.
        Jobs.waitFor(() -> chooser.getListAdapter() != null);
    }

    private List<String> rows() {
        FileListAdapter adapter = (FileListAdapter) chooser.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, chooser.getListView())
                    .findViewById(R.id.file_choiser_row_text)).getText().toString());
        return rows;
    }

    private void reloadAfter(Runnable action) throws Exception {
        // A reload is detected only by a new adapter instance, so an action that keeps the same
        // adapter never ends the wait.
        Object before = chooser.getListAdapter();
        action.run();
        Jobs.waitFor(() -> chooser.getListAdapter() != before);
    }

    @Test
    public void listsEntersAndGoesUp() throws Exception {
        open();
        // / and /.. come first, then folders with a leading slash, then files, each group sorted
        // ignoring case; row 3 is /beta.
        assertEquals("[/, /.., /Alpha, /beta, /made dir, aa.bin, two words.bin, zed.txt]", rows().toString());
        assertEquals(" > " + dir, chooser.pathView.getText().toString());
        reloadAfter(() -> chooser.getListView().performItemClick(null, 3, 3));
        assertEquals("[/, /.., inner.txt]", rows().toString());
        assertEquals(" > " + dir + "/beta", chooser.pathView.getText().toString());
        // The first back returns to the parent with its 8 rows; the second back, at the starting
        // folder, finishes the activity.
        reloadAfter(activity::onBackPressed);
        assertEquals(8, rows().size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filtersAndShowsFullPath() throws Exception {
        open();
        // menu is private, so it is read by reflection.
        Menu menu = ReflectionHelpers.getField(chooser, "menu");
        MenuItemCompat.expandActionView(menu.findItem(R.id.search_file_item));
        EditText search = (EditText) MenuItemCompat.getActionView(menu.findItem(R.id.search_file_item));
        search.setText("a");
        // Only /Alpha and aa.bin stay for a, so beta and made dir, whose a comes later in a word,
        // are dropped, as are / and /..
        Jobs.waitFor(() -> chooser.getListAdapter().getCount() == 2);
        assertEquals("[/Alpha, aa.bin]", rows().toString());
        ListView list = chooser.getListView();
        // Row 1 is aa.bin, and a long press shows its full path in the popup.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertTrue(chooser.popup.isShowing());
        assertEquals(dir + "/aa.bin", ((TextView) chooser.popup.getContentView()).getText().toString());
        search.setText("wo");
        Jobs.waitFor(() -> chooser.getListAdapter().getCount() == 1);
        // Clicking the one row left returns its full path as file_name in the result.
        list.performItemClick(null, 0, 0);
        assertEquals(dir + "/two words.bin", shadowOf(activity).getResultIntent().getStringExtra("file_name"));
    }

    @Test
    public void createsFolderThenFile() throws Exception {
        open();
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.add_item));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.file_name)).setText("made");
        dialog.findViewById(R.id.dir_radio).performClick();
        // Confirming creates the folder and reloads the list; made sorts before made dir.
        reloadAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(new File(dir, "made").isDirectory());
        assertEquals("[/, /.., /Alpha, /beta, /made, /made dir, aa.bin, two words.bin, zed.txt]", rows().toString());
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.add_item));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("new.bin", ((TextView) second.findViewById(R.id.file_name)).getText().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getResultCode());
        assertEquals(dir + "/new.bin", shadowOf(activity).getResultIntent().getStringExtra("file_name"));
        assertTrue(activity.isFinishing());
    }
}
