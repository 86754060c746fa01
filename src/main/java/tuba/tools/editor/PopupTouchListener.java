/*
 * Closes the path popup on any touch it intercepts and clears the chooser's reference; it returns
 * true so the touch goes no further.
 */
package tuba.tools.editor;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    PopupTouchListener(PopupItemLongClickListener listener) {
        this.listener = listener;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if(listener.fragment.popup != null) {
            listener.fragment.popup.dismiss();
            listener.fragment.popup = null;
        }
        return true;
    }

    final PopupItemLongClickListener listener;
}
