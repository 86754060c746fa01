/*
 * Polls a condition up to 300 times, idling the main looper and sleeping 50 ms between checks, and
 * idles once more at the end.
 */
package tuba.tools;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waits for work that the app runs on background threads (AsyncTask, the
 * shell) while the main looper runs what they post back.
 */
public class Jobs {

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // After about 15 seconds it returns without throwing, so a timeout shows up as the
        // caller's next failed assertion.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
