/*
 * Hosts the file chooser and its banner. onCreate adds the chooser once, with the launching
 * intent's extras as its arguments. Back presses go to the chooser before the activity. The banner
 * receiver is registered from onCreate to onDestroy. The ad blocker listener holds this activity
 * only between onResume and onPause.
 */
package tuba.tools;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.google.android.gms.ads.AdView;

import tuba.tools.editor.FileChooserFragment;

/**
 * Hosts FileChooserFragment, which sets the chosen path as this activity's result. A banner is
 * added each time the fragment's view is created.
 */
public class FileBrowserActivity extends ActionBarActivity {

	/**
	 * The banner; the tests find it inside banner_container with adBlockerListener as its ad
	 * listener.
	 */
	AdView adView;
	/**
	 * Package-visible so the tests can reach it; it points at this activity only while resumed.
	 */
	final AdBlockerListener adBlockerListener = new AdBlockerListener();
	private final AdBannerReceiver bannerReceiver = new AdBannerReceiver(this);

	@Override
	public void onBackPressed() {
		FileChooserFragment chooser = (FileChooserFragment) getSupportFragmentManager()
				.findFragmentByTag(FileChooserFragment.TAG);
		// Back goes up one folder until the first one shown, then leaves.
		if (chooser == null || !chooser.navigateUp())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This feature request must come before setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dummy);
		// Registered before the chooser is committed, so its view-created broadcast cannot come
		// before the receiver exists; onDestroy must unregister it.
		registerReceiver(bannerReceiver, new IntentFilter(FileChooserFragment.ACTION_VIEW_CREATED));
		// The retained fragment comes back by itself after recreation.
		if (savedInstanceState == null) {
			// The extras carry "file_name", the name the create dialog suggests.
			Fragment chooser = new FileChooserFragment();
			chooser.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, chooser, FileChooserFragment.TAG).commit();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(bannerReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the listener holds no paused activity.
		adBlockerListener.setActivity(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adBlockerListener.setActivity(this);
	}
}
