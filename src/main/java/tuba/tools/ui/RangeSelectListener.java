package tuba.tools.ui;

import android.view.View;

/**
 * A range select listener is a callback that allows a
 * selected range of bytes to be sent to a view
 *
 */
public interface RangeSelectListener {
    /**
     * Receives the view the selection came from, with start and end offsets.
     */
    public void onRangeSelected(View view, long start, long end);
}
