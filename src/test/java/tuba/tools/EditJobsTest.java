/*
 * Robolectric tests that drive HexTableActivity as a user would. Each test writes a temporary
 * file, opens it and waits for its provider. It then works menus, the find and jump dialogs, the
 * selection action mode and file-browser results, and checks toasts, marks, selections and
 * document bytes. ProviderManager is shared, so it is cleared before and after each test. Helpers
 * run the main looper after clicks, and Jobs.waitFor waits for asynchronous tasks whose end shows
 * as a toast.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;
import tuba.tools.ui.BaseFindDialog;
import tuba.tools.ui.HexTable;

@RunWith(RobolectricTestRunner.class)
// Legacy Paint measures text alike at any size: a narrow screen keeps HexTable.updateLayout finite.
@Config(qualifiers = "w80dp")
public class EditJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HexTableActivity activity;
    /**
     * The field text after the dialog switched modes, so tests can check the conversion.
     */
    private String typed;

    @Before
    public void start() {
        // Cleared before the activity is built, so it starts with no documents from earlier tests.
        ProviderManager.getInstance().clear();
        activity = Robolectric.buildActivity(HexTableActivity.class).setup().get();
    }

    @After
    public void clear() {
        ProviderManager.getInstance().clear();
    }

    // Bytes 00, 01, ... with "ca fe" at each of cafe.
    private File file(String name, int size, int... cafe) throws Exception {
        byte[] data = new byte[size];
        // Byte i holds i & 0xff, e.g. 0x841 holds 0x41 and 0x842 holds 0x42, which is "AB" in
        // ASCII.
        for (int i = 0; i < size; i++)
            data[i] = (byte) i;
        for (int at : cafe) {
            data[at] = (byte) 0xca;
            // at + 1 must be below size.
            data[at + 1] = (byte) 0xfe;
        }
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private FileProvider open(File f) throws Exception {
        // openFile loads asynchronously, so the helper waits until the fragment's table has a
        // provider.
        activity.openFile(f.getPath());
        Jobs.waitFor(() -> activity.getCurrentFragment() != null
                && activity.getCurrentFragment().getHexTable().getProvider() != null);
        return activity.getActiveDocument();
    }

    private byte[] bytes(FileProvider doc, long at, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = doc.getByte(at + i);
        return b;
    }

    private HexTable table() {
        return activity.getCurrentFragment().getHexTable();
    }

    private void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the click runs before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        // A fresh menu is built each time, as the action bar would, and the item is picked by id.
        RoboMenu m = new RoboMenu(activity);
        activity.onCreateOptionsMenu(m);
        activity.onOptionsItemSelected(m.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toastAfter(Runnable action, boolean async) throws Exception {
        int n = ShadowToast.shownToastCount();
        action.run();
        // With async false the condition is already true, so only toasts shown during action
        // count.
        Jobs.waitFor(() -> !async || ShadowToast.shownToastCount() > n);
        // Null when the action showed no toast.
        return ShadowToast.shownToastCount() > n ? ShadowToast.getTextOfLatestToast() : null;
    }

    // Types hex into the find or jump dialog, switches it to the given mode and presses OK.
    private String enter(int menuId, String hex, int mode, boolean back) throws Exception {
        menu(menuId);
        AlertDialog d = findDialog();
        EditText text = (EditText) d.findViewById(R.id.find_edit);
        // Clearing first and choosing binary mode makes hex the starting form, whatever mode is
        // left from before.
        text.setText("");
        d.findViewById(R.id.find_binary_option).performClick();
        text.setText(hex);
        // Switching mode converts the hex text, e.g. "4142" becomes "AB" in ASCII mode.
        d.findViewById(mode).performClick();
        typed = text.getText().toString();
        ((CheckBox) d.findViewById(R.id.search_backward_box)).setChecked(back);
        // Only a non-empty find waits, since it runs as a task; jumps and empty input toast at
        // once or not at all.
        return toastAfter(() -> ok(d), menuId == R.id.find && !hex.isEmpty());
    }

    private AlertDialog findDialog() {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseFindDialog.TAG)).getDialog();
    }

    private String find(String hex, int mode, boolean back) throws Exception {
        return enter(R.id.find, hex, mode, back);
    }

    private void assertMarked(long start, long end) {
        assertEquals(start, table().getMarkedSection().getStart());
        assertEquals(end, table().getMarkedSection().getEnd());
        // The table starts at the mark's row: with 16 columns, a mark at 0x841 gives 0x840.
        assertEquals(start - start % table().getColumns(), table().getDataPointer());
    }

    @Test
    public void findHexShowsOffsetAndMarksMatch() throws Exception {
        open(file("f.bin", 4096, 0x800, 0x900));
        // The first search starts at the file's beginning and finds the first pair.
        assertEquals("Found at : (#800)", find("cafe", R.id.find_binary_option, false));
        assertMarked(0x800, 0x801);
    }

    @Test
    public void findModesDirectionAndFailures() throws Exception {
        open(file("f.bin", 4096, 0x800, 0x900));
        find("cafe", R.id.find_binary_option, false);
        // a repeated search moves on from the mark, backward goes back
        assertEquals("Found at : (#900)", find("cafe", R.id.find_binary_option, false));
        // Searching backward from the mark at 0x900 finds 0x800.
        assertEquals("Found at : (#800)", find("cafe", R.id.find_binary_option, true));
        // 0x41 0x42 also sits at 0x041, but the search starts after the mark at 0x800, so 0x841 is
        // found.
        assertEquals("Found at : (#841)", find("4142", R.id.find_ascii_option, false));
        assertEquals("AB", typed);
        assertMarked(0x841, 0x842);
        // 515 is 0x0203; after 0x841, bytes 02 03 first appear at 0x902.
        assertEquals("Found at : (#902)", find("0203", R.id.find_dec_option, false));
        assertEquals("515", typed);
        // 200 is the one byte c8, with no sign byte, in the search and when shown as hex
        assertEquals("Found at : (#9c8)", find("c8", R.id.find_dec_option, false));
        assertEquals("200", typed);
        // The reopened dialog keeps decimal "200", and switching to binary shows "c8"; OK goes on
        // from 0x9c8 to 0xac8.
        menu(R.id.find);
        AlertDialog d = findDialog();
        d.findViewById(R.id.find_binary_option).performClick();
        assertEquals("c8", ((EditText) d.findViewById(R.id.find_edit)).getText().toString());
        assertEquals("Found at : (#ac8)", toastAfter(() -> ok(d), true));
        // The search does not wrap: no "cafe" follows 0xac8.
        assertEquals(activity.getString(R.string.not_found), find("cafe", R.id.find_binary_option, false));
        // Empty input toasts at once, without starting a task.
        assertEquals(activity.getString(R.string.wrong_input), find("", R.id.find_binary_option, false));
        // pasted text that is not a decimal number: a toast on OK, kept as it is on a mode switch
        menu(R.id.find);
        AlertDialog dec = findDialog();
        dec.findViewById(R.id.find_dec_option).performClick();
        EditText text = (EditText) dec.findViewById(R.id.find_edit);
        text.setText("12x");
        dec.findViewById(R.id.find_binary_option).performClick();
        assertEquals("12x", text.getText().toString());
        dec.findViewById(R.id.find_dec_option).performClick();
        assertEquals(activity.getString(R.string.wrong_input), toastAfter(() -> ok(dec), false));
    }

    @Test
    public void jumpToHexOffset() throws Exception {
        open(file("j.bin", 4096));
        // "0a45" is the bytes 0a 45, offset 0xa45 = 2629, inside the 4096 bytes, so no toast
        // appears.
        assertEquals(null, enter(R.id.jump, "0a45", R.id.find_binary_option, false));
        assertMarked(0xa45, 0xa45);
    }

    @Test
    public void jumpDecimalAndPastTheEnd() throws Exception {
        open(file("j.bin", 4096));
        // "0100" shows as "256" in decimal mode and jumps to 256.
        assertEquals(null, enter(R.id.jump, "0100", R.id.find_dec_option, false));
        assertEquals("256", typed);
        assertMarked(256, 256);
        // 0x1001 = 4097 is past the 4096-byte end, so a toast appears and the mark stays at 256.
        assertEquals(String.format(activity.getString(R.string.file_size_limit), 4096),
                enter(R.id.jump, "1001", R.id.find_binary_option, false));
        assertMarked(256, 256);
    }

    private ActionMode longPress() {
        table().performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode is read from the fragment by reflection.
        ActionMode mode = ReflectionHelpers.getField(activity.getCurrentFragment(), "actionMode");
        assertNotNull(mode);
        return mode;
    }

    private String action(int item) throws Exception {
        ActionMode mode = longPress();
        return toastAfter(() -> mode.getMenu().performIdentifierAction(item, 0), false);
    }

    private void type(ActionMode mode, int field, String text) {
        EditText edit = (EditText) mode.getCustomView().findViewById(field);
        // Focus is given before typing, as when the field is tapped.
        edit.getOnFocusChangeListener().onFocusChange(edit, true);
        edit.setText(text);
    }

    // Taps the offset column, so no byte edit dialog opens.
    private void tap() {
        long t = SystemClock.uptimeMillis();
        // Down then up at (1,1), 50 ms apart, makes a tap.
        table().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        table().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog fillDialog(String value, String size) throws Exception {
        action(R.id.paste_empty_item);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.fill_by_value)).setText(value);
        ((EditText) d.findViewById(R.id.block_size)).setText(size);
        ok(d);
        return d;
    }

    @Test
    public void selectCopyPasteFillAndCut() throws Exception {
        FileProvider doc = open(file("s.bin", 4096));
        ActionMode mode = longPress();
        // The hex fields give start 4 and end 7 once both are typed.
        type(mode, R.id.select_to, "7");
        type(mode, R.id.select_from, "4");
        assertEquals(4, table().getSelection().getStart());
        assertEquals(7, table().getSelection().getEnd());
        assertEquals(activity.getString(R.string.block_copied),
                toastAfter(() -> mode.getMenu().performIdentifierAction(R.id.copy_item, 0), false));

        assertEquals(activity.getString(R.string.put_marker), action(R.id.paste_item));
        // The marker sits half a screen past the table's first byte. Since byte i there was i, the
        // old byte at `at` moves to at + 4 after the paste.
        long at = table().getDataPointer() + table().getColumns() * table().getRows() / 2;
        tap();
        // 4096 + 4 pasted bytes.
        assertEquals(4100, doc.getLength());
        assertArrayEquals(new byte[]{4, 5, 6, 7, (byte) at}, bytes(doc, at, 5));

        fillDialog("ff", "3");
        tap(); // the fill marker starts where the paste marker was
        // Three ff bytes more: 4103, and the fill goes in before the first pasted byte, 4.
        assertEquals(4103, doc.getLength());
        assertArrayEquals(new byte[]{-1, -1, -1, 4}, bytes(doc, at, 4));

        ActionMode all = longPress();
        all.getMenu().performIdentifierAction(R.id.select_all, 0);
        // The end field shows the last index, 4103 - 1 = 4102 = 0x1006, as eight hex digits.
        assertEquals("00001006", ((EditText) all.getCustomView().findViewById(R.id.select_to)).getText().toString());
        assertEquals(activity.getString(R.string.block_removed),
                toastAfter(() -> all.getMenu().performIdentifierAction(R.id.cut_item, 0), false));
        // Cutting everything leaves an empty document.
        assertEquals(0, doc.getLength());
    }

    @Test
    public void selectionActionsNeedSomethingToWorkOn() throws Exception {
        FileProvider doc = open(file("s.bin", 64));
        String none = activity.getString(R.string.no_selected_block);
        // With no selection and an empty clipboard, each action only shows a toast.
        assertEquals(none, action(R.id.copy_item));
        assertEquals(none, action(R.id.cut_item));
        assertEquals(activity.getString(R.string.no_copied_block), action(R.id.paste_item));
        String empty = activity.getString(R.string.cant_be_empty);
        AlertDialog d = fillDialog("", "3");
        assertEquals(empty, ((EditText) d.findViewById(R.id.fill_by_value)).getError());
        // A rejected fill sets an error on the field and keeps the dialog open.
        assertTrue(d.isShowing());
        // the marker waits in the middle of the view, which is taller than wide
        View view = activity.getCurrentFragment().getView();
        FrameLayout.LayoutParams marker = (FrameLayout.LayoutParams) view.findViewById(R.id.pos_marker).getLayoutParams();
        assertTrue(view.getHeight() > view.getWidth());
        assertEquals(view.getHeight() / 2, marker.topMargin);
        // A size of 99999999999 is well above both the 64-byte file and the int range, and it is
        // refused.
        d = fillDialog("ff", "99999999999");
        assertEquals(activity.getString(R.string.wrong_input), ((EditText) d.findViewById(R.id.block_size)).getError());
        assertTrue(d.isShowing());
        d = fillDialog("ff", "");
        assertEquals(empty, ((EditText) d.findViewById(R.id.block_size)).getError());
        assertTrue(d.isShowing());
        assertEquals(64, doc.getLength());
        // None of the refused dialogs changed the document.
        assertFalse(doc.hasChanges());
    }

    // Picks diff in the file browser that apply_diff opened.
    private String applyDiff(File diff) throws Exception {
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 2 is the request code ApplyDiffBrowseListener uses.
        assertEquals(2, browser.getIntExtra("req_id", 0));
        // The result carries the path under "file_name", as the browser returns it.
        return toastAfter(() -> shadowOf(activity).receiveResult(browser, Activity.RESULT_OK,
                new Intent().putExtra("file_name", diff.getPath())), true);
    }

    @Test
    public void saveDiffAndApplyItToAnotherFile() throws Exception {
        FileProvider a = open(file("a.bin", 16));
        a.overwrite(2, new byte[]{(byte) 0xaa});
        // After these two edits the file reads 11 00 01 aa 03 ... and is 17 bytes long.
        a.insert(0, new byte[]{0x11});
        menu(R.id.save_diff);
        SelectFileDialog dialog = (SelectFileDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("SelectFileDialog");
        EditText path = (EditText) dialog.getDialog().findViewById(R.id.file_path);
        assertEquals(a.getFilePath() + ".diff", path.getText().toString());
        File diff = new File(tmp.getRoot(), "a.diff");
        path.setText(diff.getPath());
        assertEquals(activity.getString(R.string.file_saved) + " : " + diff.getPath(), toastAfter(() ->
                ok((AlertDialog) dialog.getDialog()), true));

        FileProvider b = open(file("b.bin", 16));
        menu(R.id.apply_diff);
        assertEquals(activity.getString(R.string.diff_loaded) + " : " + diff.getPath(), applyDiff(diff));
        assertEquals(17, b.getLength());
        // b starts with the same bytes as a did, so applying the diff reproduces a's edited bytes.
        assertArrayEquals(new byte[]{0x11, 0, 1, (byte) 0xaa, 3}, bytes(b, 0, 5));
    }

    @Test
    public void diffWarningsAndBrokenFiles() throws Exception {
        FileProvider doc = open(file("a.bin", 16));
        // With nothing changed, saving a diff only shows a toast.
        assertEquals(activity.getString(R.string.no_changes), toastAfter(() -> menu(R.id.save_diff), false));
        doc.overwrite(0, new byte[]{0x22});
        menu(R.id.apply_diff);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unsaved_data_alert), shadowOf(warning).getMessage().toString());
        // An unsaved edit brings a warning first; OK goes on to the browser.
        ok(warning);
        File garbage = tmp.newFile("garbage.diff");
        // Three raw bytes are not a valid diff.
        Files.write(garbage.toPath(), new byte[]{1, 2, 3});
        String error = activity.getString(R.string.error) + " : " + activity.getString(R.string.diff_format_error);
        assertEquals(error, applyDiff(garbage));
        File unknown = tmp.newFile("unknown.diff");
        try (GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(unknown.toPath()))) {
            // A gzip stream whose record starts with an unknown tag byte gives the same error.
            out.write(new byte[]{-1, 0, 0, 0});
        }
        menu(R.id.apply_diff);
        ok((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(error, applyDiff(unknown));
        // Neither failed apply touched the document, so the unsaved edit remains.
        assertEquals(0x22, doc.getByte(0));
    }
}
