/*
 * Builds and shows a non-cancelable license dialog, choosing its form from
 * activity.pendingRequest, and stores the dialog in activity.dialog. Each button listener it
 * creates receives this runnable and reaches the activity through it.
 */
package tuba.tools;

import android.app.AlertDialog;

class LicenseCheckRunnable implements Runnable {

    final HexActivity activity;

    final int licenseCode;

    LicenseCheckRunnable(HexActivity activity, int licenseCode) {
        this.activity = activity;
        this.licenseCode = licenseCode;
    }

    @Override
    public void run() {
        // Only 1 and 0 are handled, and any other pending request shows nothing. For 1 the message
        // ends with licenseCode and offers retry (OK) or cancel. For 0 the only button finishes
        // the activity.
        switch (activity.pendingRequest) {
            case 1: {
                activity.dialog = new AlertDialog.Builder(activity)
                        .setPositiveButton(android.R.string.ok, new LicenseRetryListener(this))
                        .setNegativeButton(android.R.string.cancel, new LicenseCancelListener(this))
                        .setMessage(activity.getString(R.string.cannot_check_license) + licenseCode)
                        .setCancelable(false)
                        .create();
                activity.dialog.show();
                break;
            }
            case 0: {
                activity.dialog = new AlertDialog.Builder(activity)
                        .setPositiveButton(android.R.string.ok, new LicenseOkListener(this))
                        .setMessage(activity.getString(R.string.not_licensed))
                        .setTitle(activity.getString(R.string.error))
                        .setCancelable(false)
                        .create();
                activity.dialog.show();
                break;
            }
        }
    }
}
