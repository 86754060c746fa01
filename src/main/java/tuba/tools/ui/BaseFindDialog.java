/*
 * Builds the dialog where the user types a value as hex bytes, ASCII text or a decimal number,
 * which FindOkClickListener turns into bytes for the listener. onCreateDialog reads the
 * "input_type" bitmask and "title_res" from the arguments and prefills the field from query. It
 * then ticks the radio button for mode and calls onClick directly, which installs the matching key
 * rules. Later radio taps also go through onClick, which converts the current text from the old
 * mode to the new one before updating mode. The focus listener, the OK listener and the keyboard
 * runnable reach back into findText, query, searchBackward and listener, and onDismiss saves the
 * trimmed text into query for the next opening.
 */
package tuba.tools.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.math.BigInteger;

import tuba.tools.R;
import tuba.tools.codec.HexUtils;

/**
 * This class provides the base find and jump dialog for the hex editor
 *
 */
public class BaseFindDialog extends DialogFragment implements View.OnClickListener {
    /** Tag of this class */
    public static final String TAG = BaseFindDialog.class.getName();

    /**
     * Package-private so the focus and OK listeners can read it; it is set only once
     * onCreateDialog has run.
     */
    EditText findText;

    /**
     * Text to prefill, where null leaves the field empty. onDismiss and the OK listener write it,
     * and subclasses save and restore it between openings.
     */
    protected String query = null;
    /**
     * Initial state of the backward checkbox; the OK listener overwrites it with the checkbox
     * state.
     */
    protected boolean searchBackward = false;
    /**
     * Encoding of the text now in findText. onClick uses it as the source encoding of a
     * conversion, so it must change only after the text is converted.
     */
    protected EncodingMode mode = EncodingMode.BINARY;
    /**
     * Bitmask of visible encodings taken from the "input_type" argument; if the argument is absent
     * it stays 0 and all three radio buttons are hidden.
     */
    private int inputTypes;
    /**
     * Title string resource from the "title_res" argument; -1 is kept when the argument is absent.
     */
    private int titleRes = -1;
    /**
     * May stay null; the OK listener then skips the callback.
     */
    ByteCallback listener;

    /**
     * Conversion routine
     *
     *
     * @param src Source text string
     * @param srcMode Input encoding
     * @param dstMode Output encoding
     *
     * @return Converted string
     */
    private String convert(String src, EncodingMode srcMode, EncodingMode dstMode) {
        // Round trip through bytes. For example, DECIMAL "255" becomes {0xFF}, and going to
        // DECIMAL, signum 1 reads the bytes as unsigned, so 0xFF gives "255". Text that does not
        // parse in srcMode is returned as it is.
        byte[] intermediateBuf = null;

        String result = null;

        try {
            switch (srcMode) {
                case BINARY:
                    intermediateBuf = HexUtils.hexToBytes(src);
                    break;
                case DECIMAL:
                    // BigInteger rejects text that is not a base-10 integer with a
                    // NumberFormatException, which is caught below.
                    intermediateBuf = HexUtils.hexToBytes(new BigInteger(src, 10).toString(16));
                    break;
                case ASCII:
                    // getBytes uses the platform default charset, and new String below decodes
                    // with that same charset.
                    intermediateBuf = src.getBytes();
                    break;

            }
        } catch (NumberFormatException e) {
            // A failed parse leaves the text unchanged, so switching mode never discards what the
            // user typed.
            return src;
        }

        switch (dstMode) {
            case BINARY:
                result = HexUtils.bytesToHex(intermediateBuf);
                break;
            case DECIMAL:
                result = new BigInteger(1, intermediateBuf).toString(10);
                break;
            case ASCII:
                result = new String(intermediateBuf);
                break;

        }

        return result;
    }

    /***
     * Sets the find callback
     *
     * @param callback The callback that gets fired after user sets the value
     */
    public void setListener(ByteCallback callback) {
        listener = callback;
    }

    /**
     * Called when a radio button gets clicked
     */
    @Override
    public void onClick(View v) {
        // Each case sets the key rules for the new encoding, converts any non-empty text from the
        // old mode, and only then records the new mode; an empty field is not converted.
        switch (v.getId()) {
            case R.id.find_binary_option:
                findText.setKeyListener(new HexKeyListener());
                if (findText.getText().length() > 0)
                    findText.setText(convert(findText.getText().toString(), mode, EncodingMode.BINARY));
                mode = EncodingMode.BINARY;
                break;

            case R.id.find_ascii_option:
                findText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
                if (findText.getText().length() > 0)
                    findText.setText(convert(findText.getText().toString(), mode, EncodingMode.ASCII));
                mode = EncodingMode.ASCII;
                break;

            case R.id.find_dec_option:
                // setInputType with the number class also replaces the key listener, so only
                // digits can be typed.
                findText.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (findText.getText().length() > 0)
                    findText.setText(convert(findText.getText().toString(), mode, EncodingMode.DECIMAL));
                mode = EncodingMode.DECIMAL;
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, because the AlertDialog built below hosts the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.find_dialog, null, false);

        // getArguments must not be null here; FindDialog.newInstance and JumpDialog.newInstance
        // set both keys.
        inputTypes = getArguments().getInt("input_type", inputTypes);
        titleRes = getArguments().getInt("title_res", titleRes);

        findText = (EditText) view.findViewById(R.id.find_edit);
        // Hex keys are installed first; the mode switch below replaces them when mode is not
        // BINARY.
        findText.setKeyListener(new HexKeyListener());
        if (query != null)
            findText.setText(query);

        // Shows the keyboard once the field takes focus, through a posted runnable.
        findText.setOnFocusChangeListener(new FindFocusListener(this));

        findText.requestFocus();

        CheckBox direction = (CheckBox) view.findViewById(R.id.search_backward_box);
        direction.setChecked(searchBackward);

        RadioButton binaryButton = (RadioButton) view.findViewById(R.id.find_binary_option);
        RadioButton asciiButton = (RadioButton) view.findViewById(R.id.find_ascii_option);
        RadioButton decButton = (RadioButton) view.findViewById(R.id.find_dec_option);

        // Determines which RadioButtons will be visible
        // in the interface (1 = binary, 2 = ascii, 4 = decimal)
        if ((inputTypes & 1) == 0)
            binaryButton.setVisibility(View.GONE);
        if ((inputTypes & 2) == 0)
            asciiButton.setVisibility(View.GONE);
        if ((inputTypes & 4) == 0)
            decButton.setVisibility(View.GONE);


        // The radio button for the current mode is ticked and onClick is called by hand, because
        // the click listeners are not attached yet. Converting from mode to the same mode runs any
        // prefilled text through the byte round trip.
        switch (mode) {
            case BINARY:
                binaryButton.setChecked(true);
                onClick(binaryButton);
            break;

            case DECIMAL:
                decButton.setChecked(true);
                onClick(decButton);
            break;

            case ASCII:
                asciiButton.setChecked(true);
                onClick(asciiButton);
            break;
        }


        // From here on, user taps convert the text between encodings through onClick.
        binaryButton.setOnClickListener(this);
        asciiButton.setOnClickListener(this);
        decButton.setOnClickListener(this);

        // OK parses the text and reports the bytes, while Cancel only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(view).
                setPositiveButton(android.R.string.ok, new FindOkClickListener(this)).
                setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).
                setTitle(titleRes).create();

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Stored on every dismissal, Cancel included, so the next opening shows the last text even
        // if no search ran.
        query = findText.getText().toString().trim();
    }
}
