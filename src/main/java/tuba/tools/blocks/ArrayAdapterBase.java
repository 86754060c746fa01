/*
 * Raw-typed ArrayAdapter that adds nothing: it only forwards the layout, the text view id and the
 * item list.
 */
package tuba.tools.blocks;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the file chooser's list adapter.
 */
public class ArrayAdapterBase extends ArrayAdapter {

    public ArrayAdapterBase(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
