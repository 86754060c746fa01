/*
 * Dialog button handler that finishes the manager's activity, whichever button or dialog triggered
 * it.
 */
package tuba.tools;

import android.content.DialogInterface;

class AdManagerExitListener implements DialogInterface.OnClickListener {

    final AdBlockerListener manager;

    AdManagerExitListener(AdBlockerListener manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.activity.finish();
    }
}
