package tuba.tools.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.HexTableActivity;
import tuba.tools.Jobs;
import tuba.tools.R;
import tuba.tools.editor.HexFragment;

@RunWith(RobolectricTestRunner.class)
public class DialogInputTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shown(HexTableActivity activity) {
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        return (AlertDialog) ((BaseFindDialog) fm.findFragmentByTag(BaseFindDialog.TAG)).getDialog();
    }

    private static AlertDialog find(HexTableActivity activity, ByteCallback listener) {
        FindDialog dialog = FindDialog.newInstance();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), BaseFindDialog.TAG);
        return shown(activity);
    }

    private static AlertDialog jump(HexTableActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.jump));
        return shown(activity);
    }

    private static EditText text(AlertDialog d) {
        return (EditText) d.findViewById(R.id.find_edit);
    }

    private static void click(AlertDialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void findInputConvertsAndIsRemembered() throws Exception {
        HexTableActivity activity = Robolectric.buildActivity(HexTableActivity.class).setup().get();
        List<byte[]> got = new ArrayList<>();
        List<Boolean> backward = new ArrayList<>();
        ByteCallback listener = (bytes, back) -> {
            got.add(bytes);
            backward.add(back);
        };
        AlertDialog d = find(activity, listener);
        click(d, R.id.find_binary_option);
        ((CheckBox) d.findViewById(R.id.search_backward_box)).setChecked(false);
        text(d).setText(" 41 42 ");
        ok(d);
        assertArrayEquals(new byte[]{0x41, 0x42}, got.get(0));
        assertFalse(backward.get(0));

        d = find(activity, listener);
        assertEquals("4142", text(d).getText().toString());
        assertTrue(((RadioButton) d.findViewById(R.id.find_binary_option)).isChecked());
        click(d, R.id.find_ascii_option);
        assertEquals("AB", text(d).getText().toString());
        text(d).setText("AZ");
        ((CheckBox) d.findViewById(R.id.search_backward_box)).setChecked(true);
        ok(d);
        assertArrayEquals("AZ".getBytes(), got.get(1));
        assertTrue(backward.get(1));

        d = find(activity, listener);
        assertTrue(((RadioButton) d.findViewById(R.id.find_ascii_option)).isChecked());
        assertTrue(((CheckBox) d.findViewById(R.id.search_backward_box)).isChecked());
        click(d, R.id.find_dec_option);
        assertEquals("16730", text(d).getText().toString());
        click(d, R.id.find_binary_option);
        assertEquals("415a", text(d).getText().toString());
        click(d, R.id.find_dec_option);
        text(d).setText("258");
        ok(d);
        assertArrayEquals(new byte[]{1, 2}, got.get(2));

        d = find(activity, listener);
        text(d).setText("  ");
        ok(d);
        assertEquals(3, got.size());
        assertEquals(activity.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jumpInputMovesToOffset() throws Exception {
        File file = tmp.newFile("j.bin");
        Files.write(file.toPath(), new byte[512]);
        // Not made visible: legacy graphics measure every glyph 1 px wide, so HexTable's layout never ends.
        HexTableActivity activity = Robolectric.buildActivity(HexTableActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).create().start().postCreate(null).resume().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Jobs.waitFor(() -> fm.findFragmentByTag(file.getAbsolutePath()) != null);
        HexTable table = ((HexFragment) fm.findFragmentByTag(file.getAbsolutePath())).getHexTable();

        AlertDialog d = jump(activity);
        assertEquals(View.GONE, d.findViewById(R.id.search_backward_box).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.find_ascii_option).getVisibility());
        click(d, R.id.find_binary_option);
        text(d).setText("c8");
        ok(d);
        assertEquals(200, table.getMarkedSection().getStart());

        d = jump(activity);
        assertEquals("c8", text(d).getText().toString());
        click(d, R.id.find_dec_option);
        assertEquals("200", text(d).getText().toString());
        text(d).setText("300");
        ok(d);
        assertEquals(300, table.getMarkedSection().getStart());
        assertEquals(300, table.getMarkedSection().getEnd());

        d = jump(activity);
        text(d).setText("513");
        ok(d);
        assertEquals(300, table.getMarkedSection().getStart());
        assertEquals(String.format(activity.getString(R.string.file_size_limit), 512),
                ShadowToast.getTextOfLatestToast());
    }
}
