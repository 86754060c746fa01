package tuba.tools.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import tuba.tools.R;

/**
 * Touch listener responsible for handling marker moving events
 *
 */
class HexViewTouchListener implements View.OnTouchListener {
    final HexView hexView;

    HexViewTouchListener(HexView hexView) {
        this.hexView = hexView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Focus is taken on every touch event, not only on ACTION_DOWN.
        v.requestFocus();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Mode 2 moves the right marker, mode 1 the left one
                hexView.table.setMode((v.getId() == R.id.right_marker) ? 2 : 1);

                // Coordinates are relative to the touched marker view v.
                hexView.table.setMarkerOffset(new Point((int) event.getX(), (int) event.getY()));
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}
