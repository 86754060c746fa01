/*
 * Runs on the UI thread for AdBlockCheckTask and opens the manager's ad blocker dialog only when
 * no dialog exists or the existing one is not showing, so repeated checks do not stack dialogs.
 */
package tuba.tools;

class AdBlockCheckRunnable implements Runnable {

    final AdBlockCheckTask checkTask;

    AdBlockCheckRunnable(AdBlockCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void run() {
        if (checkTask.manager.dialog == null || !checkTask.manager.dialog.isShowing()) {
            checkTask.manager.showAdBlockerDialog();
        }
    }
}
