/*
 * Abstract splash activity that shows the splash layout without a title bar and starts SetupTask
 * at creation; subclasses supply the next screen through createNextIntent.
 */
package tuba.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import tuba.tools.analytics.AnalyticsHelper;

public abstract class Splash extends Activity {


	public final static String TAG = Splash.class.getSimpleName();

	protected abstract Intent createNextIntent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before this call, or the window rejects it.
		setContentView(R.layout.splash);
		new SetupTask(this).execute(new Void[0]);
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
