/*
 * Connects the chooser's search menu item to its name filter. Expanding the item attaches the
 * fragment's filterWatcher to the action view's text field; collapsing detaches it and restores
 * the full listing. FileChooserFragment collapses the item before navigating and on pause.
 */
package tuba.tools.editor;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tuba.tools.codec.FileListAdapter;

class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {
    SearchMenuListener(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Attaches the name filter to the search field and forces the soft keyboard open.
     */
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        EditText editText = (EditText)MenuItemCompat.getActionView(menuItem);
        editText.addTextChangedListener(fragment.filterWatcher);
        editText.requestFocus();
        ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return true;
    }

    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        EditText editText = (EditText)MenuItemCompat.getActionView(menuItem);
        // The watcher is removed before the text is cleared, so clearing does not trigger it; the
        // empty filter below then shows every entry again.
        editText.removeTextChangedListener(fragment.filterWatcher);
        editText.setText(null);
        if(fragment.getListAdapter() != null)
            ((FileListAdapter)fragment.getListAdapter()).getFilter().filter("");
        editText.clearFocus();
        ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return true;
    }

    final FileChooserFragment fragment;
}
