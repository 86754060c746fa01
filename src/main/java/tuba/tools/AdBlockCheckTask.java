/*
 * Background task that opens a connection to a fixed web address and reads one line. If that
 * succeeds, it sets the manager's adDetected flag, sends an analytics event and posts
 * AdBlockCheckRunnable to the UI thread. Any IOException ends the check with no report. When the
 * task finishes on the UI thread, it clears the manager's checkTask reference.
 */
package tuba.tools;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import tuba.tools.analytics.AnalyticsHelper;

class AdBlockCheckTask extends AsyncTask<Void, Void, Void> {

    final AdBlockerListener manager;

    AdBlockCheckTask(AdBlockerListener manager) {
        this.manager = manager;
    }

    protected Void checkAdBlock(Void... voids) {
        try {
            URL url = new URL("http://www.google.com/");
            URLConnection connection = url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line is read; getting it without an IOException is what leads to the
            // detection steps below.
            reader.readLine();
            manager.adDetected.set(true);
            AnalyticsHelper.sendEvent("admob", "adblock", "blocked");
            // Show the ad blocker dialog on the UI thread unless it is already showing
            if (manager.activity != null) {
                manager.activity.runOnUiThread(new AdBlockCheckRunnable(this));
            }

        } catch (IOException e) {
            // Connection failed: nothing to report
        }
        return null;
    }

    protected void onCheckFinished(Void empty) {
        manager.checkTask = null;
        // Calls AsyncTask's own onPostExecute directly rather than the override that led here, so
        // there is no recursion.
        super.onPostExecute(empty);
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return checkAdBlock(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCheckFinished(result);
    }
}
