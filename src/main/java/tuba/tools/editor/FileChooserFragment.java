/*
 * Browses the device's directories and returns a chosen path. Listing runs in ListLoadTask, which
 * writes the static currentPath and fills items and the list adapter; CreateClickListener,
 * SearchMenuListener and the popup listeners reach back into this fragment's fields. A chosen path
 * goes through ChooserHandler to a target fragment that implements FileSelectCallback, or
 * otherwise back to the activity as its result. Because currentPath is static, every chooser
 * instance shares it, and RootToggleTask resets it to "/" after switching shells.
 */
package tuba.tools.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tuba.tools.R;
import tuba.tools.codec.FileEntry;
import tuba.tools.codec.FileListAdapter;
import tuba.tools.shell.RootHelper;

public class FileChooserFragment extends ListFragment {
	/**
	 * Directory shown or being loaded; ListLoadTask assigns it at the start of each load.
	 */
	static String currentPath = "/";
	private static final Handler handler = new ChooserHandler();
	private Menu menu;
	TextView pathView;
	PopupWindow popup;
	/**
	 * Entries of the last successful listing, set by ListLoadTask; navigateUp scans them for the
	 * parent entry.
	 */
	ArrayList items = null;
	private String lastPath;
	private ListLoadTask listTask;
	TextWatcher filterWatcher = new FilterTextWatcher(this);
	
	public static final String TAG = FileChooserFragment.class.getSimpleName();
	public static final String ACTION_VIEW_CREATED = TAG + ".onViewCreated";
	
	public static void resetPath() {
		currentPath = "/";
			
	}

	
	/**
	 * Starts a listing only when no earlier task is still running; a request made during a load is
	 * dropped, not queued.
	 */
	final void loadDirectory(String path) {
		if (listTask == null || (listTask != null && listTask.getStatus() != AsyncTask.Status.RUNNING)) {
			listTask = new ListLoadTask(this);
			listTask.execute(new String[]{path});
		}
	}
	
	/**
	 * There are two delivery routes. A target fragment that implements FileSelectCallback gets the
	 * path through the handler, and this fragment is popped. Otherwise the activity finishes and
	 * carries the path under "file_name", using the launcher's "req_id" extra as the result code.
	 */
	final void finishWithFile(String path) {
		Fragment parent = getTargetFragment();
		if (parent != null && parent instanceof FileSelectCallback) {
			// deliver the result to the target fragment asynchronously
	    	Message msg = handler.obtainMessage();
	    	msg.obj = parent;
	    	msg.arg1 = getTargetRequestCode();
	    	Bundle data = new Bundle();
	    	data.putString("file_name", path);
	    	msg.setData(data);
	    	handler.sendMessage(msg);
	    	getFragmentManager().popBackStack();
			
		} else {
			Intent result = new Intent();
			result.putExtra("file_name", path);
			// Without launch extras no result is set, but the activity still finishes.
			if(getActivity().getIntent().getExtras() != null) {
				int reqId = getActivity().getIntent().getExtras().getInt("req_id");
				getActivity().setResult(reqId, result);
			}
			getActivity().finish();
		}
	}
	private void showCreateFileDialog() {
		// The name field starts with the "file_name" argument; the radio group in the same layout
		// decides, in CreateClickListener, whether OK creates a directory or returns a new file
		// path.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.create_new_file, null);
		Bundle extras = getArguments();
		String fileName = extras.getString("file_name");
		EditText fileNameView = (EditText) dialogView.findViewById(R.id.file_name);
		fileNameView.setText(fileName);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(dialogView)
			.setTitle(R.string.create)
			.setPositiveButton(android.R.string.ok, new CreateClickListener(this, dialogView))
			.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
		builder.create().show();
		
	}
	
	
	/**
	 * Returns false at the starting directory or before any listing, which leaves back handling to
	 * the caller. Example: started at /sdcard and now in /sdcard/a, it loads the parent entry
	 * /sdcard and returns true; a later call finds currentPath equal to lastPath and returns
	 * false.
	 */
	public boolean navigateUp() {
		FileListAdapter adapter = (FileListAdapter) getListAdapter();
		if (adapter != null && !currentPath.equals(lastPath)) {
			ArrayList<FileEntry> filesList = items;
			for (FileEntry f : filesList) {
				if (f.isParent()) {
					loadDirectory(f.getFile().getAbsolutePath());
					break;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Opens the shell once, with root when the "root_access" setting is on; a failure is
			// only logged.
			if (!RootHelper.getInstance().isHasTerminal()) {
				RootHelper.getInstance().
					startTerminal(getActivity(), PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("root_access", false));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		getListView().setOnItemLongClickListener(new PopupItemLongClickListener(this));
		
		setEmptyText(getString(R.string.no_data));
		
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.select_file);
		pathView = (TextView) getView().findViewById(R.id.path);
		pathView.setText(" > " + currentPath);
		// navigateUp treats this starting directory as the point where it stops going up. The
		// instance is retained, so a recreation keeps the first one.
		if (lastPath == null) lastPath = currentPath;
		// The retained instance keeps its adapter across recreation, so the listing is loaded only
		// the first time.
		if(getListAdapter() == null) {
			loadDirectory(currentPath);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining keeps items, lastPath and the adapter across configuration changes.
		setRetainInstance(true);
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.selectfilemenu, menu);
		MenuItem item = menu.findItem(R.id.search_file_item);
		MenuItemCompat.OnActionExpandListener listener = new SearchMenuListener(this);
		MenuItemCompat.setOnActionExpandListener(item, listener);
		this.menu = menu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Nests ListFragment's own view inside the chooser layout, so setListShown and
		// setEmptyText still find their list and progress views.
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.file_choiser, container, false);
		View listViewLayout = super.onCreateView(inflater, container, savedInstanceState);
		if (parent != null) {
			ViewGroup listParent = (ViewGroup) parent.findViewById(R.id.container);
			listParent.addView(listViewLayout);
		}
		return parent;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FileEntry entry = (FileEntry) getListAdapter().getItem(position);
		File file = entry.getFile();
		// Collapsing the search first removes the name filter before the listing changes.
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.search_file_item);
			MenuItemCompat.collapseActionView(item);
		}
		if (file.isDirectory()) {
			loadDirectory(file.getAbsolutePath());
		} else {
			finishWithFile(file.getAbsolutePath());
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.add_item) {
			// Ignored until a listing has loaded.
			if (getListAdapter() != null) {
				showCreateFileDialog();
			}
				
		} else if(itemId == android.R.id.home) {
			getActivity().finish();
			
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onPause() {
		// Collapsing here detaches the filter watcher and hides the keyboard before the fragment
		// leaves the screen.
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.search_file_item);
			MenuItemCompat.collapseActionView(item);
		}
		super.onPause();
	}
	
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells broadcast receivers that the chooser's view now exists.
		Intent i = new Intent();
		i.setAction(ACTION_VIEW_CREATED);
		getActivity().sendBroadcast(i);
	}
	
}
