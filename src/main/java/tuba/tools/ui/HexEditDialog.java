/*
 * Edits one value of 1, 2 or 4 bytes at offset, in the file held by the provider named in the
 * arguments, as hex, decimal or ASCII text. refresh reads the bytes, reverses them for little
 * endian, fills the field and remembers the shown text in valueText. save compares the field with
 * that text, parses it back in the current mode, checks and pads the length, reverses it again and
 * writes it. The radio listeners change the static editMode, byteWidth and endianMode and call
 * refresh; the step buttons call save and then move offset, and the save button closes the dialog
 * once save succeeds. These static settings are shared by every instance and keep their values
 * between openings.
 */
package tuba.tools.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.UnsupportedEncodingException;

import tuba.tools.R;
import tuba.tools.codec.HexUtils;
import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;

/**
 * This class represents a simple hex editing dialog
 * for the hex editor
 *
 */
public class HexEditDialog extends DialogFragment {
    /** Tag of this dialog */
    public static final String TAG = HexEditDialog.class.getSimpleName();


    /** Argument provider tag */
    public static final String ARG_PROVIDER =  TAG + ".provider";

    /** Argument index tag */
    public static final String ARG_INDEX = TAG + ".index";

    /** Edit mode: 1 hex, 2 decimal, 3 ascii */
    static int editMode = 1;

    /** Byte size mode */
    static int byteWidth = 1;

    /** Endianess mode: 0 big endian, 1 little endian */
    static int endianMode = 0;

    /**
     * Called after this fragment's own dismissal work; may be null.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Key looked up in ProviderManager on every refresh and save call.
     */
    private String providerKey;
    /**
     * Byte position of the edited value; ByteStepClickListener changes it and refresh shows it in
     * the address field.
     */
    long offset;
    /**
     * Text that refresh last put in the field; save skips writing while the field still equals it.
     */
    private String valueText;

    /** Updates this view's values */
    final void refresh() {
        FileProvider provider = null;

        // A lookup that throws leaves provider null, and then nothing in the view is updated.
        try {
            provider = ProviderManager.getInstance().getProvider(providerKey);
        } catch (Exception ignored) {}

        if (provider != null) {
            View editDialog = getView();

            EditText editText = (EditText) editDialog.findViewById(R.id.edit_edit);
            ImageView backByteButton = (ImageView) editDialog.findViewById(R.id.backByteButton);
            ImageView forwardByteButton = (ImageView) editDialog.findViewById(R.id.forwardByteButton);

            EditText addressTextView = (EditText) editDialog.findViewById(R.id.address_text_view);
            addressTextView.setText(HexUtils.toPaddedHex(offset, 4));

            byte[] valueArray = provider.readBytes(offset, byteWidth);

            // Nothing to read here, so insert empty bytes first
            if (valueArray == null) {
                // Where readBytes returns null, byteWidth zero bytes are inserted at offset before
                // reading again.
                provider.insert(offset, new byte[byteWidth]);
                valueArray = provider.readBytes(offset, byteWidth);
            }
            // readBytes stops at the first change boundary, so the value is read byte by byte
            valueArray = new byte[(int) Math.min(byteWidth, provider.getLength() - offset)];
            for (int i = 0; i < valueArray.length; i++)
                valueArray[i] = provider.getByte(offset + i);

            // Little endian reverses the bytes read from the file, so the field shows the most
            // significant byte first.
            if (endianMode == 1) {
                HexUtils.reverse(valueArray);
            }

            // Each mode sets a length limit counted per byte: 2 hex digits, 3 decimal digits or 1
            // character.
            switch (editMode) {
                case 1:
                    // setInputType comes before setKeyListener because it installs its own key
                    // listener, which the later call replaces with hex-only keys.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setKeyListener(new HexKeyListener());
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(byteWidth * 2)});
                    valueText = HexUtils.bytesToHex(valueArray);
                break;

                case 2:
                    // With byteWidth 2 the limit is 6 digits, which is enough for 65535.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(byteWidth * 3)});
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    valueText = String.valueOf(HexUtils.toLong(valueArray));
                break;

                case 3:
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(byteWidth)});
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));

                    // All-zero bytes show as an empty field rather than NUL characters; any
                    // nonzero byte decodes the whole array.
                    valueText = "";
                    for (byte b : valueArray) {
                        if (b != 0) {
                            valueText = new String(valueArray);
                            break;
                        }
                    }

                break;

                default:
                    throw new IllegalStateException("Unknown edit mode : " + editMode);
            }

            editText.setText(valueText);
            // The whole text is selected so that typing replaces the old value.
            editText.setSelection(0, valueText.length());


            // Back is disabled at offset 0 or when a step would go below zero.
            if (offset - byteWidth < 0 || offset == 0) {
                // For example, offset 2 with byteWidth 4 disables the back button.
                backByteButton.setEnabled(false);
            } else {
                backByteButton.setEnabled(true);
            }


            // Forward is disabled when no full value follows: with length 10, offset 6 and
            // byteWidth 4, 10 >= 10 disables it.
            if (offset + byteWidth >= provider.getLength()) {
                forwardByteButton.setEnabled(false);
            } else {
                forwardByteButton.setEnabled(true);
            }
        }
    }

    /**
     * Routine for checking if the value has changed at all and
     * writing it if so
     */
    final boolean save() {
        // Returns true when nothing changed or the value was written, and false when the provider
        // is missing or the text is refused; the step and save buttons act only on true.
        FileProvider provider = null;

        try {
            provider = ProviderManager.getInstance().getProvider(providerKey);
        } catch (Exception ignored) {}

        if (provider != null) {
            EditText text = (EditText) getView().findViewById(R.id.edit_edit);
            String newValue = text.getText().toString();

            // Unchanged text counts as success, so stepping past a value does not rewrite it.
            if (newValue.equals(valueText)) {
                Log.d(TAG, "Nothing to save");
                return true;
            }

            byte[] result;

            switch (editMode) {
                case 3:
                    try {
                        // ASCII mode writes UTF-8, so one typed non-ASCII character can take two
                        // or more bytes and fail the width check below.
                        result = newValue.getBytes("UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;

                case 2:
                    // Text that does not parse as a long, such as an empty field, is refused with
                    // an error on the field.
                    long val;
                    try {
                        val = Long.parseLong(newValue);
                    } catch (NumberFormatException e) {
                        text.setError(getString(R.string.wrong_input));
                        return false;
                    }
                    // Leading zero bytes are stripped so that only significant bytes are checked
                    // against byteWidth. For 0 every byte is stripped, and the empty result is
                    // padded below.
                    byte[] buf = HexUtils.toBytes(val);
                    int s = 0;

                    for (s = 0; s < buf.length; s++) {
                        if (buf[s] != 0)
                            break;
                    }

                    result = new byte[buf.length - s];
                    System.arraycopy(buf, s, result, 0, buf.length - s);
                    break;

                case 1:
                    result = HexUtils.hexToBytes(newValue);
                    break;

                default:
                    throw new IllegalStateException("Unknown edit mode : " + editMode);
            }

            // Too many bytes puts an error on the field; too few are padded up to byteWidth by
            // padBytes.
            if (result.length > byteWidth) {
                text.setError("Wrong byte length : " + result.length + ", need : " + byteWidth);

                return false;
            } else if (result.length < byteWidth) {
                result = HexUtils.padBytes(result, byteWidth, false);
            }

            // Reversed back into file order, undoing the reversal that refresh applied.
            if (endianMode == 1) {
                HexUtils.reverse(result);
            }

            provider.write(offset, result);
            return true;
        }

        // No provider means nothing was saved, so the dialog stays open.
        return false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle(R.string.value_to_edit);

        View editDialog = getView();
        EditText editText = (EditText) editDialog.findViewById(R.id.edit_edit);
        // The keyboard appears through a posted runnable when the field takes focus.
        editText.setOnFocusChangeListener(new HexEditFocusListener(this, editText));
        editText.requestFocus();

        // The radio buttons are checked before their change listeners are attached below, so this
        // setup does not trigger refresh through them.
        switch (endianMode) {
        case 0:
           ((RadioButton) editDialog.findViewById(R.id.button_be)).setChecked(true);
        break;

        case 1:
            ((RadioButton) editDialog.findViewById(R.id.button_le)).setChecked(true);
        break;
        }

        switch (editMode) {
            case 1:
                ((RadioButton) editDialog.findViewById(R.id.button_hex)).setChecked(true);
            break;

            case 2:
                ((RadioButton) editDialog.findViewById(R.id.button_dec)).setChecked(true);
            break;

            case 3:
                ((RadioButton) editDialog.findViewById(R.id.button_ascii)).setChecked(true);
            break;
        }

        switch (byteWidth) {
            case 1:
                ((RadioButton) editDialog.findViewById(R.id.button_byte)).setChecked(true);
            break;

            case 2:
                ((RadioButton) editDialog.findViewById(R.id.button_short)).setChecked(true);
            break;

            case 4:
                ((RadioButton) editDialog.findViewById(R.id.button_int)).setChecked(true);
            break;
        }

        // The local editMode is the RadioGroup and shadows the static field of the same name, as
        // do byteWidth and endianMode below.
        RadioGroup editMode = (RadioGroup) editDialog.findViewById(R.id.edit_mode_selector);
        editMode.setOnCheckedChangeListener(new EditModeListener(this));

        RadioGroup byteWidth = (RadioGroup) editDialog.findViewById(R.id.capacity_mode_selector);
        byteWidth.setOnCheckedChangeListener(new ByteSizeListener(this));

        RadioGroup endianMode = (RadioGroup) editDialog.findViewById(R.id.endian_mode_selector);
        endianMode.setOnCheckedChangeListener(new EndianModeListener(this));

        ByteStepClickListener hexEditClickListener = new ByteStepClickListener(this);
        editDialog.findViewById(R.id.backByteButton).setOnClickListener(hexEditClickListener);
        editDialog.findViewById(R.id.forwardByteButton).setOnClickListener(hexEditClickListener);

        editDialog.findViewById(R.id.save_button).setOnClickListener(new SaveClickListener(this));
        editDialog.findViewById(R.id.wrap_button).setOnClickListener(new WrapToggleListener(this, editDialog));
        // Fills the field once all views and listeners are in place.
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry ARG_PROVIDER and ARG_INDEX; getLong returns 0 when the index is
        // missing.
        providerKey = getArguments().getString(ARG_PROVIDER);
        offset = getArguments().getLong(ARG_INDEX);

        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // The retained instance keeps providerKey and offset across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hex_edit_dialog, null);
    }

    @Override
    public void onDestroyView() {
        // Clears the dialog's dismiss listener when the view is torn down while the instance is
        // retained, so that teardown does not run this fragment's onDismiss.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Hides the soft keyboard opened by the focus listener, then passes the dismissal on.
        View editDialog = getView();
        EditText editText = (EditText) editDialog.findViewById(R.id.edit_edit);

        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}
