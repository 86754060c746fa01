package tuba.tools.ui;

import android.view.View;

/**
 * This is the listener responsible for showing keyboard when the find or
 * jump dialog will be opened
 *
 */
class FindFocusListener implements View.OnFocusChangeListener {
    final BaseFindDialog dialog;

    FindFocusListener(BaseFindDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Posted so the keyboard request runs after the focus change settles. It runs on focus loss as
     * well as gain.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is shown a bit later, through post
        dialog.findText.post(new ShowFindKeyboardRunnable(this));
    }
}
