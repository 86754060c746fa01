/*
 * Limits typed input to the 22 hex digit characters in either case.
 */
package tuba.tools.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener that accepts hex digits only.
 */
public class HexKeyListener extends NumberKeyListener {
    private static final char[] HEX_DIGITS = "0123456789abcdefABCDEF".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return HEX_DIGITS;
    }

    @Override
    public int getInputType() {
        // A text class rather than a number class, because a-f must be typable.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    }
}
