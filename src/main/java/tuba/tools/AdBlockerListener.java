package tuba.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts ad load errors, and every received ad resets the count.
 */
public class AdBlockerListener extends com.google.android.gms.ads.AdListener {

	AtomicBoolean adDetected = new AtomicBoolean(false);
	AsyncTask checkTask;
	private AtomicInteger errorCount = new AtomicInteger();
	AlertDialog dialog;
	Activity activity;

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		Log.d("AdBlockerListener", "Ad Received");
		// reset the error counter
		errorCount.set(0);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d("AdBlockerListener", "Ad error : " + errorCode);
		// after repeated errors of this kind, check for an ad blocker
		if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
			if (checkTask == null) {
				int count = errorCount.incrementAndGet();
				if (count >= 5) {
					checkTask = new AdBlockCheckTask(this)
							.execute(new Void[0]);
				}
			}
		}
	}

	/**
	 * Passing null dismisses and drops a showing dialog. Passing an activity re-shows the dialog if a
	 * blocker was detected.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		// if the dialog must be shown and it is not already shown
		if (adDetected.get()
				&& (dialog == null || !dialog.isShowing()))
			showAdBlockerDialog();
		if (activity==null&&dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
	}

	public void showAdBlockerDialog() {
		// No dialog is built while there is no activity.
		if (activity != null) {
			dialog = new AlertDialog.Builder(activity)
					.setMessage(activity.getString(R.string.adblock_detected))
					.setCancelable(false)
					.setNegativeButton(activity.getString(R.string.exit),
							new AdManagerExitListener(this))
					.setPositiveButton(activity.getString(R.string.get_adfree),
							new GetAdFreeClickListener(this))
					.setTitle(activity.getString(R.string.attention)).show();
		}
	}

}
