/*
 * Receives license check results for HexActivity. An allowed result does nothing; a denial or an
 * error asks the activity to show a license dialog, but only while the activity is not finishing.
 */
package tuba.tools;

class LicenseCallback implements com.google.android.vending.licensing.LicenseCheckerCallback {

    final HexActivity activity;

    LicenseCallback(HexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int i) {
        // Do nothing
    }

    @Override
    public void dontAllow(int i) {
        if (!activity.isFinishing()) {
            // Any denial code other than these two is ignored and shows no dialog.
            if (i == 291) {
                // Retry requested
                activity.showLicenseDialog(4, -1);
            } else if (i == 561) {
                // Not licensed
                activity.showLicenseDialog(0, -1);
            }
        }
    }

    @Override
    public void applicationError(final int i) {
        if (!activity.isFinishing()) {
            // Unlike dontAllow, this forwards the received code instead of -1.
            activity.showLicenseDialog(1, i);
        }
    }

}
