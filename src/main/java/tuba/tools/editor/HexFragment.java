/*
 * Shows a file's bytes in a HexTable and lets the user edit, select and search them. The
 * FileProvider comes from ProviderManager in onActivityCreated, using the
 * "TableFragment.file_name" argument, after onViewCreated has found the table. Taps go to
 * HexByteClickHandler, a long press starts a selection action mode, and findMatch marks the next
 * hit of a byte pattern. The watch and unwatch pairs attach each address watcher to an edit field
 * at most once.
 */
package tuba.tools.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import tuba.tools.R;
import tuba.tools.blocks.EmptyBlock;
import tuba.tools.blocks.FileProvider;
import tuba.tools.codec.HexException;
import tuba.tools.blocks.ProviderManager;
import tuba.tools.ui.HexTable;

public class HexFragment extends Fragment implements View.OnLongClickListener {

	transient HexTable hexTable;
	
	transient FileProvider provider;
	TextWatcher toWatcher = new ToAddressWatcher(this);
	/**
	 * Each flag records whether its watcher is attached; the flags are kept per fragment, not per
	 * field.
	 */
	boolean toWatching = false;
	TextWatcher fromWatcher = new FromAddressWatcher(this);
	boolean fromWatching = false;
	transient android.support.v7.view.ActionMode actionMode;
	
	/**
	 * Returns true only when the watcher was actually added; a second call before unwatchTo
	 * changes nothing and returns false.
	 */
	final boolean watchTo(EditText edit) {
		if (!toWatching) {
			edit.addTextChangedListener(toWatcher);
			toWatching = true;
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Removes the watcher only when it is attached; a second removal returns false.
	 */
	final boolean unwatchTo(EditText edit) {
		if (toWatching) {
			edit.removeTextChangedListener(toWatcher);
			toWatching = false;
		} else {
			return false;
		}
		return true;
	}
	
	final boolean watchFrom(EditText edit) {
		if (!fromWatching) {
			edit.addTextChangedListener(fromWatcher);
			fromWatching = true;
		} else {
			return false;
		}
		return true;
	}
	
	final boolean unwatchFrom(EditText edit) {
		if (fromWatching) {
			edit.removeTextChangedListener(fromWatcher);
			fromWatching = false;
		} else {
			return false;
		}
		return true;
	}
	
	public String getFileName() {
		return getArguments().getString("TableFragment.file_name");
	}
	
	/**
	 * Returns the marked match, or null when there is no provider, no hit or no view. Without a
	 * mark, the search starts at the table's data pointer.
	 */
	public EmptyBlock findMatch(byte[] pattern, boolean backward) {
		if (provider == null) {
			return null;
		}
		long index = hexTable.getDataPointer();
		EmptyBlock interval = hexTable.getMarkedSection();
		// With a marked section, the search starts one past its start, or one before it when going
		// backward. A repeated search then moves on instead of finding the same mark again.
		if (interval.length() != 0) {
			if (backward)
				index = interval.getStart() - 1;
			else
				index = interval.getStart() + 1;
		}
		long match = provider.search(index, pattern, backward);
		// A negative search result means no match.
		if (match >= 0) {
			View myRoot = getView();
			if (myRoot == null) {
				//fragment closed
				return null;
			}
			// The end is inclusive: a 4-byte pattern found at 16 gives the block 16 to 19.
			interval = new EmptyBlock(match, match + pattern.length - 1);
			hexTable.setMarkedSection(interval);
			return interval;
		}
		return null;
		
	}
	
	public HexTable getHexTable() {
		return hexTable;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String fileName = getArguments().getString("TableFragment.file_name");
		Log.d("TableFragment", ">>>>>>>> Set provider name : " + fileName);
		try {
			// On failure a toast is shown and provider stays null; the table then gets no
			// provider, and both the tap and long-press handlers check for that.
			provider = ProviderManager.getInstance().getProvider(fileName);
			
		} catch (IOException e) {
			Toast.makeText(getActivity(), getString(R.string.io_error), Toast.LENGTH_LONG).show();
			
		} catch (HexException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		Log.d("TableFragment", ">>>>>>>> Provider : " + provider);
		if (provider != null) {
			hexTable.setProvider(provider);
		} 
		hexTable.setOnByteClickListener(new HexByteClickHandler(this));
		hexTable.setOnLongClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the provider and table state across configuration changes.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.main, container, false);
		
		return parent;
	}

	@Override
	public boolean onLongClick(View v) {
		// Only one action mode runs at a time; onPause clears it, so a later long press can start
		// a new one.
		if (actionMode == null && provider != null) {
			actionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(new SelectionActionCallback(this));
		}
		return true;
	}
	
	@Override
	public void onPause() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		super.onPause();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs before onActivityCreated, so hexTable is already set when the
		// provider is attached.
		hexTable = (HexTable) view.findViewById(R.id.hex_table);
	}

}
