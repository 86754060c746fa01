/*
 * Restarts the shell with or without root after the setting changes. The constructor disables the
 * root preference and shows the action bar spinner at once. doInBackground calls toggleRoot, and
 * onPostExecute passes its result to onToggleDone, which re-enables the preference. A null result
 * means success and resets the chooser's shared path to the root directory.
 */
package tuba.tools.editor;

import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import java.io.IOException;

import tuba.tools.R;
import tuba.tools.shell.RootHelper;

class RootToggleTask extends AsyncTask {
    public RootToggleTask(SettingsFragment fragment, ActionBarActivity activity, boolean rootEnabled) {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.rootEnabled = rootEnabled;
        fragment.getPreferenceScreen().findPreference("root_access").setEnabled(false);
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    /**
     * Turns every failure into an IOException so that onToggleDone handles one type; null means
     * the shell started.
     */
    protected IOException toggleRoot(Void... params) {
        try {
            RootHelper.getInstance().startTerminal(fragment.getActivity(), rootEnabled);
        } catch(IOException e) {
            return e;
        } catch(Throwable e) {
            return new IOException(e.getMessage());
        }
        return null;
    }

    protected void onToggleDone(IOException result) {
        super.onPostExecute(result);
        fragment.getPreferenceScreen().findPreference("root_access").setEnabled(true);
        activity.setSupportProgressBarIndeterminateVisibility(false);
        // A failed switch unchecks the preference and shows the reason.
        if(result != null) {
            ((CheckBoxPreference)fragment.getPreferenceScreen().findPreference("root_access")).setChecked(false);
            Toast.makeText(activity, activity.getString(R.string.cant_change_shell) + " : " + result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            FileChooserFragment.resetPath();
        }
    }

    protected Object doInBackground(Object params[]) {
        return toggleRoot((Void[])params);
    }

    protected void onPostExecute(Object result) {
        onToggleDone((IOException)result);
    }

    final SettingsFragment fragment;
    private ActionBarActivity activity;
    private boolean rootEnabled;
}
