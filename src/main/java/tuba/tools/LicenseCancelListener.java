/*
 * Cancel button handler for the license error dialog built by LicenseCheckRunnable; it finishes
 * the activity that the runnable holds.
 */
package tuba.tools;

import android.content.DialogInterface;

class LicenseCancelListener implements DialogInterface.OnClickListener {

    final LicenseCheckRunnable runnable;

    LicenseCancelListener(LicenseCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.activity.finish();
    }
}
