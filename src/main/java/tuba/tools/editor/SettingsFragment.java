/*
 * Shows the preference screen and reacts to changes of the "root_access" setting by starting a
 * RootToggleTask with the new value. The change listener is registered in onCreate and removed in
 * onDestroy, so it lives as long as the fragment.
 */
package tuba.tools.editor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import tuba.tools.R;

public class SettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
 
    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
 
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        final String ROOT = "root_access";
    	if (ROOT.equals(key)) {
    		// The value is read after the change, so rootEnabled reflects the new state, and it is
    		// false when missing.
    		boolean rootEnabled = sharedPreferences.getBoolean(key, false);
    		new RootToggleTask(this, (ActionBarActivity)getActivity(), rootEnabled).execute(new Void[0]);
        }
    }

}
