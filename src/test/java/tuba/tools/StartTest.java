/*
 * Drives app start-up under Robolectric from the splash screen to the editor. The splash activity
 * must leave an executable busybox in its files directory and start HexActivity. The editor, built
 * from that same intent, must show the not_licensed text in a dialog, and the dialog's positive
 * button must finish the editor. Each step happens asynchronously, so the test waits on a
 * condition before it reads each result.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesLicensedEditor() throws Exception {
        HexSplash splash = Robolectric.buildActivity(HexSplash.class).setup().get();
        System.out.println("Reached: " + splash.getClass().getName() + " ("
                + ((TextView) splash.findViewById(R.id.process_text)).getText() + ")");
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // that follows still returns it.
        Jobs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(new File(splash.getFilesDir(), "busybox").canExecute());
        assertEquals(HexActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<HexActivity> controller = Robolectric.buildActivity(HexActivity.class, next).setup();
        HexActivity editor = controller.get();
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        System.out.println("Reached: " + editor.getClass().getName() + ", dialog: " + message);
        assertEquals(editor.getString(R.string.not_licensed), message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
