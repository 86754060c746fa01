/*
 * Drives the hex editor activity under Robolectric on files of known bytes, and checks what it
 * draws, saves and shows. Each test builds the activity, opens files and then uses Jobs.waitFor
 * until the title and a table with rows appear, because opening and saving finish off the main
 * thread. The helpers turn intent results, menu ids, taps, drags, pinches and dialog buttons into
 * the calls and events the app receives. Drawn text is captured by a Canvas that records drawText,
 * so assertions read strings rather than pixels. The static touch timestamp, the ProviderManager
 * singleton and the dialog's static modes carry over between calls, so gestures start with
 * ACTION_DOWN, providers are cleared after each test and tap resets the modes.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;
import tuba.tools.editor.HexFragment;
import tuba.tools.editor.ProgressDialogFragment;
import tuba.tools.ui.HexEditDialog;
import tuba.tools.ui.HexTable;
import tuba.tools.ui.HexView;

// legacy graphics measure any glyph as 1 px: a narrow screen keeps HexTable's text sizing loop finite
@Config(qualifiers = "w80dp-h480dp-mdpi")
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Each test gets its own directory, removed afterwards, so files written by file() never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // ProviderManager is a process-wide singleton; without clearing it, documents opened by
        // one test would still be registered, for example for hasProvider, in the next.
        ProviderManager.getInstance().clear();
    }

    // 4096 bytes: A..Z repeated
    private String file(String name) throws Exception {
        // Byte i is 'A' + i % 26, so byte 2 is 'C' (0x43), byte 8 is 'I' (0x49), byte 16 is 'Q'
        // and byte 21 is 'V'; the tests' expected values come from this pattern.
        byte[] data = new byte[4096];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) ('A' + i % 26);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f.getAbsolutePath();
    }

    private HexTableActivity editor(String... paths) throws Exception {
        HexTableActivity a = Robolectric.buildActivity(HexTableActivity.class).setup().get();
        for (String p : paths)
            open(a, p);
        return a;
    }

    private void open(HexTableActivity a, String path) throws Exception {
        // openFile returns before the work is done; a title alone is not enough, so the wait also
        // needs a table with rows before anything is drawn or tapped.
        a.openFile(path);
        Jobs.waitFor(() -> path.equals(title(a)) && table(a) != null && table(a).getRows() > 0);
    }

    private static String title(HexTableActivity a) {
        CharSequence t = a.getSupportActionBar().getTitle();
        // A null title is passed on as null, so the polling comparisons with path.equals simply
        // stay false.
        return t == null ? null : t.toString();
    }

    private static HexTable table(HexTableActivity a) {
        HexFragment f = a.getCurrentFragment();
        // Returns null both when there is no current fragment and before that fragment has created
        // its view, so waits can poll this without throwing.
        return f == null || f.getView() == null ? null : f.getHexTable();
    }

    private static void menu(HexTableActivity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        // The item carries only the id; idling the main looper then runs whatever the handler
        // posted, such as fragment commits.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> drawn(HexTable t) {
        List<String> texts = new ArrayList<>();
        // The bitmap only gives the Canvas the view's size; each drawText call is recorded instead
        // of being rendered.
        t.draw(new Canvas(Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * Shared by all touch calls: ACTION_DOWN stores the uptime, and every later event of that
     * gesture uses it as its down time.
     */
    private static long down;

    private static void touch(View v, int action, float x, float y, long t) {
        if (action == MotionEvent.ACTION_DOWN)
            down = SystemClock.uptimeMillis();
        // The event time is down + t, so the drag below with t = 20, 40 … 120 gives events 20 ms
        // apart.
        MotionEvent e = MotionEvent.obtain(down, down + t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // obtain takes events from a pool, so each one goes back once it has been dispatched.
        e.recycle();
    }

    private static HexEditDialog tap(HexTableActivity a, int index) throws Exception {
        HexTable t = table(a);
        // Aims at the centre of the cell: index 2 with 8 columns is column 2, row 0, so x = first
        // column offset + 2.5 column widths and y = half a row height; y has no scroll term, so
        // callers tap before scrolling.
        float x = t.getFirstColumnOffset() + (index % t.getColumns() + 0.5f) * t.getColumnWidth();
        float y = (index / t.getColumns() + 0.5f) * t.getRowHeight();
        touch(t, MotionEvent.ACTION_DOWN, x, y, 0);
        // A down and an up at the same point 50 ms apart make a tap.
        touch(t, MotionEvent.ACTION_UP, x, y, 50);
        // The dialog is added as a fragment, so it shows up only after the main looper has run.
        Jobs.waitFor(() -> dialog(a) != null);
        // the dialog's modes are static: start each test from hex, 1 byte, big endian
        for (int id : new int[] {R.id.button_hex, R.id.button_byte, R.id.button_be})
            click(dialog(a), id);
        return dialog(a);
    }

    private static HexEditDialog dialog(HexTableActivity a) {
        // Null once the dialog is dismissed; tests use that to tell whether save closed it.
        return (HexEditDialog) a.getSupportFragmentManager().findFragmentByTag(HexEditDialog.TAG);
    }

    private static EditText value(HexEditDialog d) {
        return (EditText) d.getView().findViewById(R.id.edit_edit);
    }

    private static void click(HexEditDialog d, int id) {
        d.getView().findViewById(id).performClick();
        // Idling after the click lets posted work finish before the next assertion reads the
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * If the dialog rejects the text it stays open, and the byte is left unchanged.
     */
    private static void edit(HexTableActivity a, int index, String text) throws Exception {
        HexEditDialog d = tap(a, index);
        value(d).setText(text);
        click(d, R.id.save_button);
    }

    @Test
    public void openFromMenuAndFromIntent() throws Exception {
        String path = file("a.bin");
        HexTableActivity a = editor();
        // The menu starts FileBrowserActivity for a result; the test then plays the browser by
        // returning the path in the "file_name" extra.
        menu(a, R.id.open_file);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("file_name", path));
        Jobs.waitFor(() -> table(a) != null && table(a).getRows() > 0);
        assertEquals(path, title(a));
        assertEquals(path, a.drawerList.getAdapter().getItem(0));
        assertTrue(a.getCurrentFragment().getView() instanceof HexView);
        assertEquals(path, table(a).getProvider().getFilePath());
        // "41" is the hex of 'A', the file's first byte.
        assertTrue(drawn(table(a)).contains("41"));

        // a file sent by another app reaches the launcher, which hands it on after the setup
        String other = file("two words.bin");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(other)));
        assertEquals(HexSplash.class.getName(), a.getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        shadowOf(a).clearNextStartedActivities();
        HexSplash splash = Robolectric.buildActivity(HexSplash.class, view).setup().get();
        // The launcher forwards the file only after its own background setup, so the test waits
        // for it to start something.
        Jobs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HexActivity.class.getName(), next.getComponent().getClassName());
        // behind the licence check, the editor itself opens what it is handed
        HexTableActivity b = Robolectric.buildActivity(HexTableActivity.class,
                new Intent().setData(next.getData())).setup().get();
        Jobs.waitFor(() -> other.equals(title(b)) && table(b) != null && table(b).getRows() > 0);
        assertEquals(other, table(b).getProvider().getFilePath());
        assertEquals(4096, table(b).getProvider().getLength());
        // No file under the encoded name means the space was decoded rather than kept as %20.
        assertFalse(new File(tmp.getRoot(), "two%20words.bin").exists());
    }

    @Test
    public void hexViewShowsRowsScrollsFlingsAndPinches() throws Exception {
        HexTableActivity a = editor(file("a.bin"));
        HexTable t = table(a);
        List<String> texts = drawn(t);
        // At this narrow test screen the table has 8 columns, which all offsets below assume.
        assertEquals(8, t.getColumns());
        // row 1: offset, bytes I..P and their characters
        assertTrue(texts.toString(), texts.contains("00000008"));
        assertTrue(texts.containsAll(Arrays.asList("49", "50", "IJKLMNOP")));

        // Drag upward 20 px per step for six steps, 120 px in all.
        touch(t, MotionEvent.ACTION_DOWN, 20, 300, 0);
        for (int i = 1; i <= 6; i++)
            touch(t, MotionEvent.ACTION_MOVE, 20, 300 - 20 * i, 20 * i);
        long scrolled = t.getDataPointer();
        // The 120 px drag moves the data pointer by two rows of 8 bytes.
        assertEquals(16, scrolled);
        // Releasing while still moving upward leaves a speed, so scrolling goes on after the
        // finger lifts; the wait needs more than one further row.
        touch(t, MotionEvent.ACTION_UP, 20, 160, 130);
        Jobs.waitFor(() -> t.getDataPointer() > scrolled + 8);
        assertTrue(t.getDataPointer() > scrolled + 8);

        // A drag down the right edge from top to middle is expected to jump to at least halfway
        // through the 4096 bytes, landing on a row start.
        float x = t.getWidth() - 5;
        touch(t, MotionEvent.ACTION_DOWN, x, 5, 0);
        touch(t, MotionEvent.ACTION_MOVE, x, t.getHeight() / 2, 20);
        touch(t, MotionEvent.ACTION_UP, x, t.getHeight() / 2, 40);
        assertTrue(t.getDataPointer() >= 2048);
        assertEquals(0, t.getDataPointer() % 8);

        // The spread between the two pointers drops from 300 to 200 px, and the table goes from 8
        // to 12 columns and stores that in the default preferences.
        pinch(t, 300);
        pinch(t, 200);
        assertEquals(12, t.getColumns());
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(a).getInt(HexTable.className + ".columns", 0));
    }

    private static void pinch(View v, float d) {
        // Pointer 0 stays at (0, 0) and pointer 1 is placed at (d, 0), so d is the distance
        // between the fingers; only two-pointer moves are sent.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[1].x = d;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tapByteEditsIt() throws Exception {
        HexTableActivity a = editor(file("a.bin"));
        HexEditDialog d = tap(a, 2);
        // Byte 2 is 'C', shown in hex as 43.
        assertEquals("43", text(d));
        value(d).setText("7a");
        click(d, R.id.save_button);
        assertNull(dialog(a));
        assertEquals(0x7a, a.getActiveDocument().getByte(2));
        // 0x7a is 'z', so row 0's character column reads ABzDEFGH.
        assertTrue(drawn(table(a)).contains("ABzDEFGH"));
    }

    private static String text(HexEditDialog d) {
        return value(d).getText().toString();
    }

    @Test
    public void editDialogModesSizesEndianAndTooLong() throws Exception {
        HexTableActivity a = editor(file("a.bin"));
        // Byte 16 is 'Q'.
        HexEditDialog d = tap(a, 16);
        click(d, R.id.button_ascii);
        assertEquals("Q", text(d));
        value(d).setText("q");
        // Moving forward keeps the typed 'q' for byte 16; the final check reads it back from the
        // document.
        click(d, R.id.forwardByteButton);
        click(d, R.id.button_hex);
        assertEquals("52", text(d));
        click(d, R.id.button_short);
        // In short mode the dialog shows bytes 17 and 18, 'R' and 'S', big endian as 5253; little
        // endian swaps them.
        assertEquals("5253", text(d));
        click(d, R.id.button_le);
        assertEquals("5352", text(d));
        // abcd in little endian puts cd at 17 and ab at 18; forward then moves two bytes to 'T',
        // 'U', shown as 5554.
        value(d).setText("abcd");
        click(d, R.id.forwardByteButton);
        assertEquals("5554", text(d));
        click(d, R.id.backByteButton);
        // Going back reads cd ab as little endian again, giving abcd.
        assertEquals("abcd", text(d));
        click(d, R.id.button_be);
        click(d, R.id.button_dec);
        // Read big endian, cd ab is 0xcdab, shown in decimal.
        assertEquals(String.valueOf(0xcdab), text(d));
        // 70000 is above 65535, the largest two-byte value, so save sets an error and leaves the
        // dialog open.
        value(d).setText("70000");
        click(d, R.id.save_button);
        assertNotNull(value(d).getError());
        assertSame(d, dialog(a));
        value(d).setText("");
        click(d, R.id.save_button);
        assertEquals(a.getString(R.string.wrong_input), value(d).getError().toString());
        assertSame(d, dialog(a));
        click(d, R.id.button_int);
        // In int mode bytes 17..20 are cd ab 54 55, shown as the unsigned value 0xcdab5455.
        assertEquals(String.valueOf(0xcdab5455L), text(d));
        // 70000 is 0x00011170, so moving forward writes 00 01 11 70 into bytes 17..20 and lands on
        // byte 21, 'V' (0x56).
        value(d).setText("70000");
        click(d, R.id.forwardByteButton);
        click(d, R.id.button_hex);
        click(d, R.id.button_byte);
        assertEquals("56", text(d));
        click(d, R.id.save_button);
        assertNull(dialog(a));
        FileProvider doc = a.getActiveDocument();
        // The end state of bytes 16..21, gathered from every forward move and the final save.
        byte[] expected = {'q', 0, 1, 0x11, 0x70, 'V'};
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], doc.getByte(16 + i));
    }

    @Test
    public void undoRevertsLastEdit() throws Exception {
        HexTableActivity a = editor(file("a.bin"));
        edit(a, 2, "7a");
        edit(a, 3, "7b");
        // Undo takes back only the later edit: byte 3 returns to 'D' while byte 2 keeps 0x7a.
        menu(a, R.id.edit_undo);
        assertEquals(0x7a, a.getActiveDocument().getByte(2));
        assertEquals('D', a.getActiveDocument().getByte(3));
        assertTrue(drawn(table(a)).contains("ABzDEFGH"));
    }

    @Test
    public void saveAndSaveAs() throws Exception {
        String path = file("a.bin");
        String copy = tmp.getRoot() + "/copy.bin";
        HexTableActivity a = editor(path);
        edit(a, 0, "7a");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save_file));
        // Without idling, committing the pending transaction shows the progress dialog while the
        // save is still running.
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
        Jobs.waitFor(() -> a.getString(R.string.file_saved).equals(ShadowToast.getTextOfLatestToast()));
        // 0x7a is 'z', now written to disk at offset 0.
        assertEquals('z', Files.readAllBytes(new File(path).toPath())[0]);

        menu(a, R.id.save_file);
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast().toString().endsWith(a.getString(R.string.nothing_to_save)));
        // With no changes, the toast joins file_not_saved and nothing_to_save with a colon and a
        // line break.
        assertEquals(a.getString(R.string.file_not_saved) + ":\n" + a.getString(R.string.nothing_to_save),
                ShadowToast.getTextOfLatestToast());

        edit(a, 1, "7b");
        menu(a, R.id.save_file_as);
        SelectFileDialog select = (SelectFileDialog) a.getSupportFragmentManager().findFragmentByTag("SelectFileDialog");
        EditText name = (EditText) select.getDialog().findViewById(R.id.file_path);
        // The save-as dialog starts filled with the current file's path.
        assertEquals(path, name.getText().toString());
        name.setText(copy);
        ((AlertDialog) select.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> copy.equals(title(a)) && table(a) != null);
        assertEquals(copy, title(a));
        byte[] saved = Files.readAllBytes(new File(copy).toPath());
        assertEquals(4096, saved.length);
        // 0x7b is '{', the unsaved edit, which is written only into the copy.
        assertEquals('{', saved[1]);
        // After save-as, the drawer holds two entries where there was one.
        assertEquals(2, a.drawerList.getAdapter().getCount());
    }

    @Test
    public void drawerSwitchesAndCloseTabCloses() throws Exception {
        String first = file("a.bin"), second = file("b.bin");
        HexTableActivity a = editor(first, second);
        ListAdapter list = a.drawerList.getAdapter();
        assertEquals(2, list.getCount());
        // Opening b.bin last made it current; item 0 switches back to a.bin.
        a.drawerList.performItemClick(null, 0, 0);
        Jobs.waitFor(() -> table(a) != null);
        assertEquals(first, title(a));
        menu(a, R.id.close_tab);
        Jobs.waitFor(() -> table(a) != null);
        assertEquals(second, title(a));
        // Closing the current tab shows the remaining file, shrinks the list and drops a.bin's
        // provider.
        assertEquals(1, list.getCount());
        assertFalse(ProviderManager.getInstance().hasProvider(first));
        menu(a, R.id.close_tab);
        // With no file left there is no table to wait for; the title goes back to the app name.
        assertEquals(0, list.getCount());
        assertEquals(a.getString(R.string.app_name), title(a));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HexTableActivity a = editor();
        a.onBackPressed();
        // The first back only warns with a toast; a second back finishes the activity.
        assertEquals(a.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

