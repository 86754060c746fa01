/*
 * Dialog button that sends the user to the store listing and then finishes whatever activity the
 * AdBlockerListener holds.
 */
package tuba.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class GetAdFreeClickListener implements DialogInterface.OnClickListener {

    /**
     * The activity is read through this listener only at click time, not stored here.
     */
    final AdBlockerListener manager;

    GetAdFreeClickListener(AdBlockerListener manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store page of the ad-free version and, like Exit, closes the activity.
        manager.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=tuba.tools.adfree")));
        manager.activity.finish();
    }
}
