/*
 * Runs background work as an AsyncTask while a ProgressDialogFragment is shown on the host
 * activity. onPreExecute shows the dialog, published progress updates its value, and onPostExecute
 * dismisses it. The dialog is always found by its tag in the activity's support fragment manager,
 * never through a stored reference. Any dismissal of the dialog reaches onDismiss and cancels the
 * task.
 */
package tuba.tools.codec;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import tuba.tools.editor.ProgressDialogFragment;

/**
 * Performs async task and display progress dialog while waiting.
 * Set cancellable to false if your task cannot be gracefuly cancelled.
 */
public abstract class AbstractProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements
    DialogInterface.OnDismissListener {

    protected FragmentActivity activity;
    private boolean cancellable;
    private String message;

    public AbstractProgressTask(FragmentActivity host, String msg,
        boolean cancellable) {

        activity = host;
        this.cancellable = cancellable;
        message = msg;
    }

    public AbstractProgressTask(FragmentActivity host,
        boolean cancellable) {

        // Leaves the message null, and that null is what the dialog factory receives.
        this(host, null, cancellable);
    }

    /**
     * The listener is set after show, so a dismissal of this dialog, by the user or by
     * hideProgress, ends in onDismiss.
     */
    private void showProgress() {
        ProgressDialogFragment progress =
            ProgressDialogFragment.newInstance(message, cancellable);
        progress.show(activity.getSupportFragmentManager(),
                ProgressDialogFragment.TAG);
        progress.setOnDismissListener(this);
    }

    /**
     * Finds the dialog by tag and does nothing when it is gone. dismissAllowingStateLoss avoids
     * the exception a plain dismiss throws once the activity has saved its state.
     */
    private void hideProgress(boolean rotation) {
        ProgressDialogFragment fragment = (ProgressDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(
                        ProgressDialogFragment.TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Only the first value is used, so the array must hold at least one element.
     */
    protected void updateProgress(Integer... progress) {
        ProgressDialogFragment fragment =
                (ProgressDialogFragment)activity.getSupportFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment != null) {
            fragment.setProgress(progress[0]);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        cancel(true);
    }

    @Override
    protected void onPostExecute(Result result) {
        hideProgress(false);
    }

    @Override
    protected void onPreExecute() {
        showProgress();
    }

    @Override
    protected void onProgressUpdate(Progress[] progress) {
        // Each published Progress value must be an Integer, or this cast throws.
        updateProgress((Integer) progress[0]);
    }

}
