/*
 * Licensed editor. onCreate starts the licence check. Its callback may call showLicenseDialog,
 * which records the request to repeat and hands the dialog work to the UI thread.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.os.Bundle;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * The editor behind the licence check. The answer comes through LicenseCallback, and the
 * dialog it asks for is shown by LicenseCheckRunnable.
 */
public class HexActivity extends HexTableActivity {

    int pendingRequest;
    AlertDialog dialog;
    LicenseChecker licenseChecker;
    LicenseCallback licenseCallback;

    final void showLicenseDialog(int request, int code) {
        // Request 4 is stored as 1; any other request is kept as it is.
        pendingRequest = request == 4 ? 1 : request;
        // Licence callbacks can arrive off the main thread, so the dialog work goes through
        // runOnUiThread.
        runOnUiThread(new LicenseCheckRunnable(this, code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before checkAccess, which needs the callback to report to.
        licenseCallback = new LicenseCallback(this);
        licenseChecker = new LicenseChecker(this);
        licenseChecker.checkAccess(licenseCallback);
    }
}
