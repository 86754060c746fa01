/*
 * Every text change passes the whole current text to the chooser adapter's filter, which is cast
 * to FileListAdapter. The before and after hooks do nothing.
 */
package tuba.tools.editor;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.codec.FileListAdapter;

/**
 * Filters the chooser's list by the text typed in the search field.
 */
class FilterTextWatcher implements TextWatcher {
    FilterTextWatcher(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Until the listing has loaded there is no adapter, and typed text is ignored.
        if(fragment.getListAdapter() != null)
            ((FileListAdapter)fragment.getListAdapter()).getFilter().filter(s);
    }

    final FileChooserFragment fragment;
}
