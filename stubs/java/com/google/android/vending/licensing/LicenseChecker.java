// Stand-in for the Google Play Licensing library's LicenseChecker: there is no licence server here,
// so every check is refused with NOT_LICENSED (561).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /**
     * The real constructor also takes a Policy and a public key.
     */
    public LicenseChecker(Context context) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        // Like the real checker, the answer arrives on another thread.
        new Thread() {
            @Override
            public void run() {
                callback.dontAllow(561);
            }
        }.start();
    }
}
