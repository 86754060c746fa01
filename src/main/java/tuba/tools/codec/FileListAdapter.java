/*
 * Builds one list row per FileEntry: a folder or file icon and a label. Directories get a leading
 * slash, and the parent entry shows two dots in place of its name.
 */
package tuba.tools.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tuba.tools.R;
import tuba.tools.blocks.ArrayAdapterBase;

/**
 * Display icon and title of file/directory in file choiser list.
 */
public class FileListAdapter extends ArrayAdapterBase {

    public static final String TAG = FileListAdapter.class.getName();

    public FileListAdapter(Context context, List data) {
        super(context, 0, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView fileIcon;
        TextView fileName;
        StringBuilder text;
        FileEntry entry = (FileEntry) getItem(position);
        // Reuses the recycled row when one is given. Otherwise it inflates a new row without
        // attaching it to the parent.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout
                    .file_choiser_row, null);
        } else {
            view = convertView;
        }
        fileIcon = (ImageView) view.findViewById(R.id
                .file_choiser_row_image);
        fileName = (TextView)view.findViewById(R.id
                .file_choiser_row_text);
        text = new StringBuilder();
        // The directory check queries the file system on each row bind.
        if (entry.getFile().isDirectory()) {
            fileIcon.setImageResource(R.drawable.folder_icon);
            text.append("/");
        } else {
            fileIcon.setImageResource(R.drawable.file_icon);
        }
        // A parent entry that is a directory therefore reads "/..", and a folder named docs reads
        // "/docs".
        if (entry.isParent()) {
            text.append("..");
        } else {
            text.append(entry.getFile().getName());
        }
        fileName.setText(text);
        return view;
    }

}
