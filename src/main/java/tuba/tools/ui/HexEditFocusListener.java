/*
 * Shows the soft keyboard for the hex edit field whenever its focus changes, by posting a
 * ShowEditKeyboardRunnable to the field.
 */
package tuba.tools.ui;

import android.view.View;
import android.widget.EditText;

/**
 * Listener fired when changing focus
 * to the HexEdit keyboard
 *
 */
class HexEditFocusListener implements View.OnFocusChangeListener {
    final HexEditDialog editDialog;
    final EditText editText;

    HexEditFocusListener(HexEditDialog editDialog, EditText editText) {
        this.editDialog = editDialog;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Posted rather than run at once, so it runs after the current focus change; hasFocus is
        // not checked.
        editText.post(new ShowEditKeyboardRunnable(this));
    }
}
