/*
 * Asks the input method manager to show the keyboard for the edit field of a HexEditDialog.
 */
package tuba.tools.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable responsible for showing the keyboard from the HexEditDialog
 *
 */
class ShowEditKeyboardRunnable implements Runnable {
    final HexEditFocusListener focusListener;

    ShowEditKeyboardRunnable(HexEditFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {

        // The fragment may have lost its activity by the time the posted runnable runs, and then
        // nothing happens.
        if (focusListener.editDialog.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) focusListener.editDialog.getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
                imm.showSoftInput(focusListener.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
