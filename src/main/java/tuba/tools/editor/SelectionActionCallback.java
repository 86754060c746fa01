/*
 * Drives the copy/paste action mode on the hex editor's fragment. Creating the mode puts the hex
 * table in mode 2 and installs a header with FROM and TO hex fields, wired to focus listeners and
 * a SelectionSyncListener. Menu items copy, paste, cut, fill or select all through the table.
 * Paste and fill switch the table to modes 4 or 8 and then finish the action mode.
 * onDestroyActionMode keeps the selection in those modes, so the user can still place the marker.
 * The fragment's actionMode field is nulled on destroy, and other listeners check it before
 * acting.
 */
package tuba.tools.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v7.view.ActionMode;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tuba.tools.R;
import tuba.tools.ui.HexKeyListener;
import tuba.tools.ui.HexView;

/**
 * Copy/Past mode callback.
 * Show custom menu on action bar, and defines click listener for buttons.
 * Switches hex view to copy mode.
 */
class SelectionActionCallback implements ActionMode.Callback {

    final HexFragment fragment;

    SelectionActionCallback(HexFragment hexFragment) {
        fragment = hexFragment;
    }

    /**
     * Plain text input with no suggestions, limited to hex keys by HexKeyListener and capped at 8
     * characters.
     */
    private void configureHexInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setKeyListener(new HexKeyListener());
        editText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(8)
        });
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {
        int messageId = R.string.no_selected_block;
        int id = item.getItemId();
        if (id == R.id.copy_item) {
            if (fragment.hexTable.getProvider() != null) {
                try {
                    int result;
                    // copySelection returns false when nothing is selected, and the no-selection
                    // message is shown instead.
                    if (fragment.hexTable.copySelection()) {
                        result = R.string.block_copied;
                    } else {
                        result = messageId;
                    }
                    Toast.makeText(fragment.getActivity(), result,
                            Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getString(R.string.block_is_too_big),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            fragment.actionMode.finish();
        } else if (id == R.id.paste_item) {
            if (fragment.hexTable.getProvider() != null) {
                if (fragment.hexTable.hasClipboard()) {
                    HexView hexView = (HexView)fragment
                            .getView().findViewById(R.id.hex_view);
                    hexView.showPositionMarker(
                            new Point(hexView.getWidth() / 2,
                            hexView.getHeight() / 2));
                    fragment.hexTable.clearSelection();
                    fragment.hexTable.setMode(4);
                    // Paste position is the data pointer plus half the visible cells, to match the
                    // marker drawn at the view's centre. With pointer 0x100, 16 columns and 30
                    // rows it is 0x100 + 240 = 0x1F0. An odd cell count rounds down, so 15 × 3 / 2
                    // gives 22.
                    fragment.hexTable.setPastAfter(fragment.hexTable
                            .getDataPointer() + fragment.hexTable.getColumns()
                            * fragment.hexTable.getRows() / 2);
                    fragment.hexTable.invalidate();
                    Toast.makeText(fragment.getActivity(),
                            R.string.put_marker, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(),
                            R.string.no_copied_block,
                            Toast.LENGTH_SHORT).show();
                }
            }
            fragment.actionMode.finish();
        } else if (id == R.id.paste_empty_item) {
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.paste_empty_block_dialog, null);
            EditText fillValue = (EditText)view.findViewById(R.id.fill_by_value);
            fillValue.setKeyListener(new HexKeyListener());
            EditText fillSize = (EditText)view.findViewById(R.id.block_size);
            // The OK button gets a no-op listener so the builder still creates the button.
            AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.fill_by_value)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new NoOpClickListener(this))
                .setNegativeButton(android.R.string.cancel, new ClearSelectionClickListener(this))
            .create();
            dialog.show();
            // getButton returns a button only after the dialog has been shown, which is why show
            // runs first. Replacing its click listener keeps the dialog open on bad input, and
            // FillClickListener dismisses it itself.
            Button yesBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (yesBtn != null) {
                yesBtn.setOnClickListener(new FillClickListener(this, fillValue, fillSize, dialog));
            }
            dialog.show();
            fragment.actionMode.finish();
        } else if (id == R.id.cut_item) {
            if (fragment.hexTable.getProvider() != null) {
                if (fragment.hexTable.hasSelection()) {
                    fragment.hexTable.deleteSelection();
                    Toast.makeText(fragment.getActivity(), R.string.block_removed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(), messageId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            fragment.actionMode.finish();
        } else if (id == R.id.select_all) {
            // The range end is inclusive, so a length of 256 selects 0 to 255. The action mode is
            // not finished here, so the selection can still be adjusted.
            fragment.hexTable.selectRange(0, fragment.provider.getLength() - 1);
            fragment.hexTable.invalidate();
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
        inflater.inflate(R.menu.copypast_menu, menu);
        // With no data provider the menu still appears, but the table mode, header and selection
        // listener are left unset.
        if (fragment.hexTable.getProvider() != null) {
            fragment.hexTable.setMode(2);
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.selection_header, null);
            EditText from = (EditText)view.findViewById(R.id.select_from);
            EditText to = (EditText)view.findViewById(R.id.select_to);
            configureHexInput(from);
            configureHexInput(to);
            from.setOnFocusChangeListener(new FromFocusListener(this, from));
            to.setOnFocusChangeListener(new ToFocusListener(this, to));
            mode.setCustomView(view);
            fragment.hexTable.setOnSelectionChangeListener(
                    new SelectionSyncListener(this, to, from));
        }
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Only modes 2 and 1 clear the selection. Paste and fill set modes 4 and 8 just before
        // finish and keep their state.
        if (fragment.hexTable.getMode() == 2
                || fragment.hexTable.getMode() == 1) {
            fragment.hexTable.clearSelection();
        }
        // Detaches the sync listener so later selection changes no longer write to the header
        // fields of this ended mode.
        fragment.hexTable.setOnSelectionChangeListener(null);
        fragment.hexTable.invalidate();
        // SelectionSyncListener checks this field and ignores range events once it is null.
        fragment.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needs no update.
        return false;
    }
}
