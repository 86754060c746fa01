package tuba.tools;

class LicenseCallback implements com.google.android.a.a.m {

    final HexActivity activity;

    LicenseCallback(HexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int i) {
        // Do nothing
    }

    @Override
    public void b(int i) {
        // Results that arrive after the activity began finishing are dropped; codes other than
        // these two are ignored.
        if (!activity.isFinishing()) {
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
    public void c(final int i) {
        if (!activity.isFinishing()) {
            // Unlike b, this forwards the received code instead of -1.
            activity.showLicenseDialog(1, i);
        }
    }

}
