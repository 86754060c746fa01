/*
 * OK button handler for the not-licensed dialog that LicenseCheckRunnable builds when
 * pendingRequest is 0; clicking it finishes the activity.
 */
package tuba.tools;

import android.content.DialogInterface;

class LicenseOkListener implements DialogInterface.OnClickListener {

    final LicenseCheckRunnable runnable;

    LicenseOkListener(LicenseCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.activity.finish();
    }
}
