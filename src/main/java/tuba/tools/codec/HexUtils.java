package tuba.tools.codec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;

public class HexUtils {

    /**
     * Indexed by signed byte plus 128: index 0 holds "80" and index 255 holds "7f". Entries are
     * always two lowercase digits.
     */
    private final static String[] HEX_BYTES = new String[256];

    private static boolean initialized = false;

    private static final HashMap CHAR_MAP;

    static {
        for (int i = -128; i <= 127; i++) {
            byte b = (byte)i;
                // b & 0xFF turns -1 into 255, giving "ff".
                String result = Integer.toHexString(b & 0xFF);
                if (result.length() == 1) {
                  result = "0" + result.charAt(0);
                }

                HEX_BYTES[i + 128] = result;
        }
        CHAR_MAP = new HashMap();
        char replacer = '.';
        // Maps every byte value to a display character. Control codes and the listed codes become
        // '.'. The rest keep their character only if its monospace glyph is as wide as "0", so
        // dump columns stay aligned.
        for (int i = -128; i <= 127; i++) {
            replacer = '.';
            Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
            painter.setColor(Color.WHITE);
            painter.setTypeface(Typeface.MONOSPACE);
            float zeroLength = painter.measureText("0");
            if ((i > 0 && i < 32)
                    || (i > -97 && i < -32)
                    || (i > -25 && i < -4)
                    || i == -2 // 0xFE - undefined
                    || i == -1 // 0xFF - undefined
                    || i == 127 // non printable
                    ) {
                replacer = '.';
            } else {
                if (zeroLength != painter.measureText(String.valueOf((char)i))) {
                    replacer = '.'; // glyph width differs from monospace digit
                } else {
                    replacer = (char)i;
                }
            }
            CHAR_MAP.put((byte)i, replacer);
        }
    }

    /**
     * Every byte value has an entry. A null argument makes the unboxing throw
     * NullPointerException.
     */
    public static char charOf(Byte value) {
        return (Character)CHAR_MAP.get(value);
    }

    /**
     * Coverts number form dp to pixels.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline, so 10 dp on a 480 dpi screen gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /** Hex representation of byte */
    public static String byteToHex(byte v) {
        return HEX_BYTES[v + 128];
    }

    /** Convert number to hex padded on left to given size */
    public static String toPaddedHex(long num, int size) {
        String result = Long.toHexString(num);
        int diff = size * 2 - result.length();
        if (diff < 0) {
            result = result.substring(-1 * diff, result.length());
        } else if (diff != 0) {
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < diff; i++) {
                prefix.append("0");
            }
            result = prefix.append(result).toString();
        }
        return result;
    }

    /** Hex values of all bytes, without separators */
    public static String bytesToHex(byte[] data) {
        StringBuilder result = new StringBuilder();
        for (byte b : data) {
            result.append(byteToHex(b));
        }
        return result.toString();
    }

    public static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    public static void closeQuietly(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    public static void closeQuietly(RandomAccessFile stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Checks number is inside limit (lim1; lim2). Borders included.
     * In contrast to <code>Comperable.compareTo()</code> this function works
     * as in inner range <code>lo1 < x < lo2</code> boundaries are included or
     * as out range <code>x < lo1 | x > lo2</code> if <code>lo2 < lo1</code>
     */
    public static boolean inRange(long value, long limit1, long limit2) {

        // Both branches test the same inclusive range, so the limits may come in either order.
        // inRange(5, 2, 10) and inRange(5, 10, 2) are both true.
        boolean inner = true;
        if (limit1 <= limit2) { // inner range
            if (value < limit1 || value > limit2) {
                inner = false;
            }
        } else { // outer range
            if (value < limit2 || value > limit1) {
                inner = false;
            }
        }
        return inner;
    }

    /** Return hex values as array of bytes */
    public static byte[] toBytes(long value) {
        // Big-endian, always 8 bytes: 0x0102 gives six zero bytes, then 01 02.
        return new byte[] {
                (byte)(value >>> 56),
                (byte)(value >>> 48),
                (byte)(value >>> 40),
                (byte)(value >>> 32),
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value
        };
    }

    /**
     * Converts hex string to array of bytes.
     * If odd size of string, first symbol treat as lower half-byte,
     * all of subsequent chars must be pairs (paired higher half-byte as first
     * symbol). Characters that are not word characters are skipped.
     */
    public static byte[] hexToBytes(String value) {

        if (TextUtils.isEmpty(value)) {
            return new byte[0];
        }
        Vector<Byte> buffer = new Vector<Byte>();
        byte[] result;
        int i;
        // \w also matches g-z and '_', which make parseInt throw NumberFormatException. Whitespace
        // and punctuation are skipped, so "ab:cd" gives 0xab, 0xcd.
        Pattern pattern = Pattern.compile("(\\w)\\s*");
        Matcher matcher = pattern.matcher(value);
        Vector<String> hexChars = new Vector<String>();
        while (matcher.find()) {
            hexChars.add(matcher.group(1));
        }

        if (hexChars.size() == 0) {
            return new byte[0];
        }

        // "1 23" has three symbols and yields 0x01, 0x23.
        if (hexChars.size() % 2 != 0) { // odd count: first symbol makes a byte alone
            buffer.add((byte)Integer.parseInt(hexChars.get(0), 16));
            i = 1;
        } else {
            i = 0;
        }
        for (; i < hexChars.size(); i += 2) {
            buffer.add((byte)Integer.parseInt(hexChars.get(i)
                    + hexChars.get(i + 1), 16));
        }

        result = new byte[buffer.size()];
        for (i = 0; i < result.length; i++) {
            result[i] = buffer.elementAt(i);
        }

        return result;
    }

    /**
     * Pad bytes array with zeros to given size. If padded at end, else at start
     */
    public static byte[] padBytes(byte[] source, int size, boolean padRight) {

        // A size below the source length throws IllegalArgumentException. {1, 2} padded to 4 gives
        // {1, 2, 0, 0} on the right and {0, 0, 1, 2} on the left.
        if (size < source.length) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[size];
        if (padRight) {
            System.arraycopy(source, 0, result, 0, source.length);
        } else {
            System.arraycopy(source, 0, result, size - source.length,
                    source.length);
        }
        return result;
    }

    /**
     * -1 gives 255.
     */
    public static int unsigned(byte value) {
        int result = value;
        return result < 0 ? result + 256 : result;
    }

    /**
     * Works in place; the middle element of an odd-length array stays put.
     */
    public static void reverse(byte[] data) {
        for (int i = 0; i < data.length / 2; i++) {
           byte temp = data[i];
           data[i] = data[data.length - i - 1];
           data[data.length - i - 1] = temp;
        }
    }

    /**
     * Big-endian. At most 7 bytes are accepted, so the result fits in 56 bits and is never
     * negative. {0x01, 0x02} gives 258, and an empty array gives 0.
     */
    public static long toLong(byte[] data) {
        if (data.length > 7) {
            throw new IllegalArgumentException("data");
        }
        long result = 0;
        for (int i = data.length - 1, shift = 0; i >= 0; i--, shift++) {
            // shift * 8 is evaluated before the shift operator.
            result |= (long) unsigned(data[i]) << shift * 8;
        }
        return result;
    }

    /**
     * Checks host names the same way as the platform default verifier.
     */
    final static HostnameVerifier HOSTNAME_VERIFIER =
            new PlatformHostnameVerifier();

}
