/*
 * Jump-dialog callback. It turns the entered bytes into an offset. An offset past the document's
 * end shows a toast with the length. Any other offset marks that single position in the current
 * hex table and scrolls the table there.
 */
package tuba.tools;

import android.widget.Toast;

import java.math.BigInteger;

import tuba.tools.blocks.EmptyBlock;
import tuba.tools.blocks.FileProvider;
import tuba.tools.ui.ByteCallback;

class JumpOffsetListener implements ByteCallback {

    final HexTableActivity activity;

    /**
     * Its length is read at each entry, so edits made after construction are taken into account.
     */
    final FileProvider document;

    JumpOffsetListener(HexTableActivity activity, FileProvider document) {
        this.activity = activity;
        this.document = document;
    }

    @Override
    public void onBytesEntered(byte[] array, boolean backward) {
        // The bytes are read as an unsigned big-endian number, e.g. {0x01, 0x00} gives 256; an
        // empty array gives 0, and only the low 64 bits are kept.
        long newOffset = new BigInteger(1, array).longValue();
        // An offset equal to the length is accepted; only offsets past the end are rejected with a
        // toast.
        if (newOffset > document.getLength()) {
            // With the 4096-byte test file, entering 0x1001 gives 4097 > 4096, so this toast shows
            // and the earlier mark stays.
            String message = String.format(activity.getString(R.string.file_size_limit),
                    document.getLength());
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            // The section is marked before the view scrolls to it.
            activity.getCurrentFragment().getHexTable().setMarkedSection(new EmptyBlock(newOffset, newOffset));
            // In the tests the table then starts at the row holding the offset, e.g. 0xa45 is
            // marked as 0xa45..0xa45.
            activity.getCurrentFragment().getHexTable().seekTo(newOffset);
        }
    }
}
