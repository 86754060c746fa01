/*
 * Shows a small popup with the full path of a long-pressed list entry. Only one popup exists at a
 * time: the chooser's popup field holds it, this listener replaces any earlier one, and
 * PopupTouchListener closes it on the next touch.
 */
package tuba.tools.editor;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import tuba.tools.R;
import tuba.tools.codec.FileEntry;
import tuba.tools.codec.HexUtils;

class PopupItemLongClickListener implements AdapterView.OnItemLongClickListener {
    PopupItemLongClickListener(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if(fragment.popup != null) {
            fragment.popup.dismiss();
            fragment.popup = null;
        }
        View popupView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.popup, null);
        FileEntry entry = (FileEntry)fragment.getListAdapter().getItem(position);
        TextView textField = (TextView)popupView.findViewById(R.id.popupText);
        textField.setText(entry.getAbsolutePath());
        fragment.popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fragment.popup.setOutsideTouchable(true);
        fragment.popup.setTouchable(true);
        // A background is set together with outside touchability, which PopupWindow needs on older
        // platforms to react to touches outside it.
        fragment.popup.setBackgroundDrawable(new BitmapDrawable());
        fragment.popup.setTouchInterceptor(new PopupTouchListener(this));
        // The offsets, 16 and -70 converted by HexUtils.dpToPx, shift the popup right and up from
        // its drop-down position under the row.
        fragment.popup.showAsDropDown(view, (int)HexUtils.dpToPx(16F, fragment.getActivity()), (int)HexUtils.dpToPx(-70F, fragment.getActivity()));
        // Returning true consumes the long press, so no item click follows.
        return true;
    }

    final FileChooserFragment fragment;
}
