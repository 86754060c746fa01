package tuba.tools.ui;

import android.app.Dialog;
import android.os.Bundle;

import tuba.tools.R;

/**
 *
 * This class represents a jump dialog for choosing
 * an offset value and jumping to it.
 *
 *
 * This class remembers its previous query value
 * and data type entered last time it was used
 *
 */
public class JumpDialog extends BaseFindDialog {
    /** Tag of this dialog */
    public static final String TAG = JumpDialog.class.getSimpleName();

    public static final String KEY_DIRECTION = TAG + ".direction_key";
    public static final String KEY_QUERY = TAG + ".sv_key";
    public static final String KEY_MODE = TAG + ".dt_key";
    /**
     * Created on the first onCreate. onDestroy relies on onCreate having run first.
     */
    private static Bundle savedState;

    /**
     * Returns a new JumpDialog instance
     */

    public static JumpDialog newInstance() {
        Bundle args = new Bundle();
        // Binary and decimal input
        args.putInt("input_type", 5);
        args.putInt("title_res", R.string.jump_string);

        JumpDialog dialog = new JumpDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedState == null) {
            JumpDialog.savedState = new Bundle();

            mode = EncodingMode.BINARY;
        } else {
            // Only the query and mode are restored. The direction is not used here.
            query = savedState.getString(KEY_QUERY);
            // Reads the name written by the last onDestroy.
            mode = EncodingMode.valueOf(savedState.getString(KEY_MODE));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Attaches a show listener to the dialog the base class built.
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        return dialog;
    }

    @Override
    public void onDestroy() {
        savedState.putString(KEY_QUERY, query);
        savedState.putString(KEY_MODE, mode.name());
        super.onDestroy();
    }
}
