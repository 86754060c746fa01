/*
 * OK button handler for the license error dialog. It starts a new check with the activity's
 * licenseChecker, so the result arrives again in the activity's licenseCallback.
 */
package tuba.tools;

import android.content.DialogInterface;

class LicenseRetryListener implements DialogInterface.OnClickListener {

    final LicenseCheckRunnable runnable;

    LicenseRetryListener(LicenseCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.activity.licenseChecker.checkAccess(runnable.activity.licenseCallback);
    }
}
