/*
 * Covers two failure paths at start. The launcher, given an unsupported CPU, reports the exception
 * to the tracker, starts nothing and shows a dialog whose button finishes it. The editor's licence
 * callbacks, called directly, each show their own dialog; allow leaves an open error dialog in
 * place, and after the negative button finishes the activity, later answers replace nothing.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.shell.RootHelper;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @After
    public void tearDown() {
        RootHelper.getInstance().finish();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupFailureShowsDialogAndReportsException() throws Exception {
        String abi = Build.CPU_ABI;
        // CPU_ABI is a static field shared by the process, so the original value is restored in
        // finally for later tests.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        try {
            List<String> hits = EasyTracker.getTracker().hits;
            hits.clear();
            HexSplash splash = Robolectric.buildActivity(HexSplash.class).setup().get();
            // Setup fails off the main thread, so the dialog appears only after waiting.
            Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(hits.toString(), hits.contains("start tuba.tools.HexSplash"));
            assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.startsWith("exception IOException: Unsupported CPU")));
            // On failure the launcher starts no activity.
            assertNull(shadowOf(splash).getNextStartedActivity());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unsupported CPU", message(dialog));
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(splash.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
    }

    @Test
    public void licenceAnswersGiveTheirDialogs() throws Exception {
        HexActivity editor = Robolectric.buildActivity(HexActivity.class).setup().get();
        // The licence check answers on its own at start, so the test waits for that first dialog
        // and dismisses it before calling the callbacks itself.
        Jobs.waitFor(() -> editor.dialog != null);
        String cannotCheck = editor.getString(R.string.cannot_check_license);
        editor.dialog.dismiss();
        editor.licenseCallback.dontAllow(291);
        AlertDialog retry = editor.dialog;
        // The message is cannot_check_license followed by -1, not the number passed to dontAllow.
        assertEquals(cannotCheck + "-1", message(retry));
        click(retry, DialogInterface.BUTTON_POSITIVE);
        // The positive button on this dialog leads to a new one with the not_licensed text.
        Jobs.waitFor(() -> editor.dialog != retry);
        assertEquals(editor.getString(R.string.not_licensed), message(editor.dialog));
        editor.dialog.dismiss();
        editor.licenseCallback.applicationError(3);
        AlertDialog error = editor.dialog;
        // Here the error code passed in, 3, is appended to the message.
        assertEquals(cannotCheck + "3", message(error));
        editor.licenseCallback.allow(0);
        shadowOf(Looper.getMainLooper()).idle();
        // allow does not dismiss or replace the error dialog that is showing.
        assertSame(error, editor.dialog);
        click(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        editor.licenseCallback.dontAllow(291);
        // Once the activity is finishing, neither callback replaces the dialog.
        editor.licenseCallback.applicationError(4);
        assertSame(error, editor.dialog);
    }
}
