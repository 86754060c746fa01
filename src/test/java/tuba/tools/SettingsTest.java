/*
 * Checks that toggling the root_access setting restarts RootHelper's shell as su or sh, keeping
 * the preference disabled until the new shell is ready. It also checks that the activity returns
 * its req_id as the result code and reports exactly one start and one stop to the tracker.
 * tearDown finishes RootHelper so no shell outlives a test.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.editor.SettingsFragment;
import tuba.tools.shell.RootHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        RootHelper.getInstance().finish();
    }

    /**
     * The static terminal field is read before and after the toggle; list item 0 is the root
     * checkbox, which stays disabled until the restart completes.
     */
    private String toggleRoot(SettingsFragment settings) throws Exception {
        CheckBoxPreference root = (CheckBoxPreference) settings.findPreference("root_access");
        Object before = ReflectionHelpers.getStaticField(RootHelper.class, "terminal");
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(root.isEnabled());
        Jobs.waitFor(root::isEnabled);
        Object terminal = ReflectionHelpers.getStaticField(RootHelper.class, "terminal");
        assertNotSame(before, terminal);
        int pid = ReflectionHelpers.getField(terminal, "mProcId");
        // cmdline holds the process's arguments separated by NUL bytes; trim strips the trailing
        // NUL, leaving the program path.
        return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"))).trim();
    }

    // Android hands the caller the result code set when finish() is first called.
    public static class ResultAtFinish extends PreferencesActivity {
        /**
         * Stays null until the first finish, so later calls cannot overwrite the code that was
         * recorded.
         */
        Integer result;

        @Override
        public void finish() {
            if (result == null)
                result = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    @Test
    public void rootAccessRestartsShell() throws Exception {
        // The tracker's hit list is static, so it is cleared before counting this test's hits.
        EasyTracker.getTracker().hits.clear();
        ActivityController<ResultAtFinish> controller = Robolectric.buildActivity(ResultAtFinish.class,
                new Intent().putExtra("req_id", 5)).setup();
        ResultAtFinish activity = controller.get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The first toggle starts su and stores IS_ROOT; the second starts sh and turns
        // root_access off.
        assertEquals("/system/bin/su", toggleRoot(settings));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(RootHelper.IS_ROOT, false));
        assertEquals("/system/bin/sh", toggleRoot(settings));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("root_access", true));
        activity.onBackPressed();
        // Running through destroy makes the stop reach the tracker and the result be recorded.
        controller.pause().stop().destroy();
        assertEquals(5, (int) activity.result);
        String name = ResultAtFinish.class.getName();
        assertEquals("[start " + name + ", stop " + name + "]", EasyTracker.getTracker().hits.toString());
    }
}
