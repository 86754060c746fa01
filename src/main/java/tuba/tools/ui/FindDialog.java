package tuba.tools.ui;

import android.os.Bundle;

import tuba.tools.R;

/**
 *
 * This class represents a find dialog for typing the
 * value to find.
 * This class remembers its previous search direction,
 * the query value and data type entered last time it
 * was used
 *
 */
public class FindDialog extends BaseFindDialog {
    /** Tag of this dialog */
    public static final String TAG = FindDialog.class.getSimpleName();

    public static final String KEY_DIRECTION = TAG + ".direction_key";
    public static final String KEY_QUERY = TAG + ".sv_key";
    public static final String KEY_MODE = TAG + ".dt_key";
    /**
     * Static, so the last search outlives each dialog instance. It lasts only as long as the
     * process.
     */
    private static final Bundle savedState = new Bundle();

    /**
     * Creates new FindDialog instance
     *
     */
    public static FindDialog newInstance() {
        // 7 = 1|2|4, which shows the binary, ascii and decimal options.
        Bundle args = new Bundle();
        // Binary, ascii and decimal input
        args.putInt("input_type", 7);
        args.putInt("title_res", R.string.value_to_find);

        FindDialog dialog = new FindDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the fields are set before onCreateDialog reads them.
        // On first use getBoolean gives false and the strings are null.
        synchronized (savedState) {
            searchBackward = savedState.getBoolean(KEY_DIRECTION);
            query = savedState.getString(KEY_QUERY);
            String encodingMode = savedState.getString(KEY_MODE);

            if (encodingMode != null)
                mode = EncodingMode.valueOf(encodingMode);
            else
                mode = EncodingMode.BINARY;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // query holds the text captured in onDismiss.
        synchronized (savedState) {
            savedState.putBoolean(KEY_DIRECTION, searchBackward);
            savedState.putString(KEY_QUERY, query);
            savedState.putString(KEY_MODE, mode.name());
        }

        super.onDestroy();
    }


}
