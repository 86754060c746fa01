/*
 * Shows the keyboard for the find field of a find or jump dialog, once FindFocusListener has
 * posted this runnable.
 */
package tuba.tools.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable responsible for showing the keyboard in the find and
 * jump views
 *
 */
class ShowFindKeyboardRunnable implements Runnable {
    final FindFocusListener focusListener;

    ShowFindKeyboardRunnable(FindFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        // Skipped when the fragment has no activity at run time, such as after it was detached.
        if (focusListener.dialog.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) focusListener.dialog.getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusListener.dialog.findText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
