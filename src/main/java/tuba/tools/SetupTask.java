/*
 * Prepares the app from the Splash screen on a background thread. It installs busybox through
 * RootHelper, then starts the shell terminal, with root if the "root_access" preference asks for
 * it. Progress texts are published to the splash's process_text view. On success, the splash
 * starts the intent from createNextIntent; on failure, a dialog shows the exception message and
 * its only button finishes the splash.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.IOException;

import tuba.tools.analytics.AnalyticsHelper;
import tuba.tools.shell.RootHelper;

class SetupTask extends AsyncTask<Void, String, Boolean> {

    final Splash splash;

    /**
     * Written on the background thread when setup fails and read on the UI thread in
     * onSetupFinished; it stays null on success.
     */
    String errorMessage;

    SetupTask(Splash splash) {
        this.splash = splash;
    }

    protected Boolean runSetup(Void... voids) {
        Context context = splash;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            publishProgress(context.getString(R.string.busybox_check));
            RootHelper.installBusybox(splash);
            publishProgress(context.getString(R.string.start_shell));
            // Defaults to false when the preference has never been set.
            boolean root = preferences.getBoolean("root_access", false);
            try {
                RootHelper.getInstance().startTerminal(splash, root);
            } catch (IOException e) {
                // Root fallback: a failed root start is retried without root, and the preference
                // is switched off for later runs. For example, root_access true plus a start
                // failure leaves root_access false. If the retry also fails, its IOException
                // reaches the outer catch.
                if (root) {
                    // Unable to get root access, try without it
                    RootHelper.getInstance().startTerminal(context, false);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the UI thread.
                    preferences.edit().putBoolean("root_access", false).commit();
                } else {
                    // Without root there is no fallback, so the failure goes to the outer handler
                    // and setup reports false.
                    throw e;
                }
            }
        } catch (IOException e) {
            errorMessage = e.getMessage();
            AnalyticsHelper.reportException(e);
            return false;
        }
        return true;
    }

    protected void onSetupFinished(Boolean success) {
        if (success) {
            splash.startActivity(splash.createNextIntent());
        } else {
            AlertDialog dialog = new AlertDialog.Builder(splash)
                    .setPositiveButton(android.R.string.ok, new SetupFinishListener(this))
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    protected void showProgress(String... values) {
        TextView textView = (TextView) splash.findViewById(R.id.process_text);
        // The splash layout may lack this view, in which case progress is simply not shown.
        if (textView != null) {
            textView.setText(values[0]);
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return runSetup(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSetupFinished(result);
    }

    @Override
    protected void onProgressUpdate(String[] values) {
        showProgress(values);
    }
}
