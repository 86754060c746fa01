/*
 * Static front for Google Analytics through EasyTracker. Activity start and stop, events and
 * exceptions are forwarded only while the enabled flag is set. The flag starts true and nothing in
 * this class changes it. Every call fetches the shared tracker again rather than holding one.
 */
package tuba.tools.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsHelper {

	/**
	 * Builds a description from the thread name and the throwable when the caller gives none.
	 */
	private static ExceptionParser exceptionParser = new StandardExceptionParser(null, null);
	private static boolean enabled = true;

	public static void activityStart(Activity activity) {
		if (enabled) {
			getAnalytics().activityStart(activity);
		}
	}

	public static void sendEvent(String category, String action, String label) {
		if (enabled) {
			getTracker().sendEvent(category, action, label, null);
		}
	}

	public static void reportException(Throwable e) {
		reportException(e, null);
	}

	/**
	 * Logs the exception and reports it to Google Analytics only if enabled
	 *
	 * @param e the exception.
	 * @param description the textual description of exception
	 */
	public static void reportException(Throwable e, String description) {
        // Logging happens before the enabled check, so the error reaches logcat even when
        // reporting is off.
        Log.e("HexEditor.EasyTracker", description, e);
		if (enabled) {
			if (description == null) {
				Thread currentThread = Thread.currentThread();
				String name = currentThread.getName();
				description = exceptionParser.getDescription(name, e);
			}
			// Descriptions are capped at 500 characters, so a 620-character text is sent as its
			// first 500.
			if (description != null && description.length() > 500) {
				description = description.substring(0, 500);
			}
			getTracker().sendException(description, false);
		}
	}

	private static EasyTracker getAnalytics() {
		return EasyTracker.getInstance();
	}

	private static Tracker getTracker() {
		return EasyTracker.getTracker();
	}

	public static void activityStop(Activity activity) {
		if (enabled) {
			getAnalytics().activityStop(activity);
		}
	}
}
