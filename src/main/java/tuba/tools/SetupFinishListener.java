/*
 * OK handler for the setup failure dialog; it finishes the Splash activity, so a failed setup does
 * not go on to the next screen.
 */
package tuba.tools;

import android.content.DialogInterface;

class SetupFinishListener implements DialogInterface.OnClickListener {

    final SetupTask setupTask;

    SetupFinishListener(SetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setupTask.splash.finish();
    }
}
