/*
 * Settings screen that shows SettingsFragment in its content area. When the user leaves by back or
 * by the home arrow, it hands the caller's req_id back as the result code.
 */
package tuba.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import tuba.tools.analytics.AnalyticsHelper;
import tuba.tools.editor.SettingsFragment;

public class PreferencesActivity extends ActionBarActivity {

	private void returnResult() {
		Intent data = new Intent();
		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry extras; getInt gives 0 when req_id is absent, and
		// the returned Intent carries no data.
		int reqId = extras.getInt("req_id");
		setResult(reqId, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before the activity finishes, which is why this runs ahead of
		// the superclass back handling.
		returnResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dummy);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			returnResult();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsHelper.activityStop(this);
	}
}
