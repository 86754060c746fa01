package tuba.tools.ui;

import android.view.View;

/**
 * A byte select listener is a callback that allows
 * a selected byte to be sent to a view
 *
 *
 */
public interface ByteSelectListener {
    /**
     * Receives the view the selection came from, with its offset and position.
     */
    public void onByteSelected(View view, long byteOffset, int bytePosition);
}
