/*
 * Main editor screen: it hosts one HexFragment per opened file, tagged with the file's path, and a
 * left drawer that lists the open paths. The action bar title doubles as the key for the active
 * document. getCurrentFragment finds the fragment tagged with the title, and getActiveDocument
 * asks ProviderManager for the provider under the same title, so every menu action works on
 * whichever file the title names. Files that are not loaded yet go through OpenFileTask; loaded
 * ones are swapped in by showFragment. Files chosen in FileBrowserActivity come back through
 * onActivityResult as runnables posted on a Handler. The open paths and the title are saved in the
 * instance state and read back in onCreate.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tuba.tools.analytics.AnalyticsHelper;
import tuba.tools.blocks.FileProvider;
import tuba.tools.blocks.ProviderManager;
import tuba.tools.editor.HexFragment;
import tuba.tools.shell.RootHelper;
import tuba.tools.ui.BaseFindDialog;
import tuba.tools.ui.FindDialog;
import tuba.tools.ui.JumpDialog;

public class HexTableActivity extends ActionBarActivity implements
        AdapterView.OnItemClickListener {

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Time in ms of the last back press that showed the exit toast; it is 0 until then, so the
     * first press can never exit.
     */
    private long lastBackPressTime;
    /**
     * Created along with the activity, so it is bound to the main thread's looper and the
     * runnables posted to it run there.
     */
    private Handler handler = new Handler();

    /**
     * Returns the provider registered under the action bar title, or null when the title is the
     * literal text "null" or the lookup throws; the exception is printed, not rethrown.
     */
    final FileProvider getActiveDocument() {
        FileProvider document = null;
        String title = getSupportActionBar().getTitle().toString();
        if (!title.equals("null"))
            try {
                document = ProviderManager.getInstance().getProvider(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return document;
    }

    /**
     * Commits ft itself, so callers must pass an uncommitted transaction and may queue other
     * operations, such as a remove, on it first.
     */
    void showFragment(FragmentTransaction ft, String fileName) {
        // it can be null
        HexFragment activeFrag = getCurrentFragment();
        // This must happen before the title changes, because getCurrentFragment finds the fragment
        // by the current title.
        if (activeFrag != null)
            ft.detach(activeFrag);
        // set the title for the action bar
        getSupportActionBar().setTitle(fileName);
        // Looked up again after the title change, so this now finds the fragment tagged fileName
        // rather than the one just detached.
        HexFragment hexFragment = getCurrentFragment();
        if (hexFragment == null) {
            Bundle bundle = new Bundle();
            // The new fragment gets the path both as an argument and as its tag, so later lookups
            // by title find it.
            bundle.putString("TableFragment.file_name", fileName);
            ft.replace(R.id.main_layout, Fragment.instantiate(
                    this, HexFragment.class.getName(), bundle),
                    fileName);
        } else
            ft.attach(hexFragment);

        ft.commit();
        // hide the backgound image
        findViewById(R.id.background_image).setVisibility(View.GONE);

    }

    /**
     * An already loaded provider is reused by switching to its fragment with a fade; any other
     * path is first loaded by OpenFileTask.
     */
    final void openFile(String path) {
        if (ProviderManager.getInstance().hasProvider(path)){
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            showFragment(ft, path);
        }
        else
            new OpenFileTask(this).execute(new String[]{path});
    }

    /**
     * The fragment tag is the file path, which is also the action bar title; returns null when the
     * title is null or when no fragment carries that tag.
     */
    final HexFragment getCurrentFragment() {
        HexFragment hexFrag = null;
        if (getSupportActionBar().getTitle() != null) {
            String fileName = getSupportActionBar().getTitle().toString();
            hexFrag = (HexFragment) getSupportFragmentManager()
                    .findFragmentByTag(fileName);

        }
        return hexFrag;
    }

    /**
     * Shows a SelectFileDialog prefilled with fileName, handing OK to SaveDiffClickListener and
     * Browse to SaveDiffBrowseListener.
     */
    final void showSaveDiffDialog(String fileName) {
        Bundle b = new Bundle();
        b.putString("SelectFileDialog.file_name", fileName);
        SelectFileDialog dialog = new SelectFileDialog();
        dialog.setArguments(b);
        dialog.setPositiveListener(new SaveDiffClickListener(this, dialog));
        dialog.setBrowseListener(new SaveDiffBrowseListener(this, fileName));
        dialog.show(getSupportFragmentManager(), "SelectFileDialog");
    }

    /**
     * Same dialog and tag as the diff variant, but with OK going to SaveAsClickListener and Browse
     * to SaveAsBrowseListener.
     */
    final void showSaveAsDialog(String fileName) {
        Bundle b = new Bundle();
        b.putString("SelectFileDialog.file_name", fileName);
        SelectFileDialog dialog = new SelectFileDialog();
        dialog.setArguments(b);
        dialog.setPositiveListener(new SaveAsClickListener(this, dialog));
        dialog.setBrowseListener(new SaveAsBrowseListener(this, fileName));
        dialog.show(getSupportFragmentManager(), "SelectFileDialog");
    }

    /**
     * reqId serves both as the request code and as the "req_id" extra; only the bare name of
     * fileName, without its directory, is passed on.
     */
    protected void launchFileBrowser(int reqId, String fileName) {
        Intent browser = new Intent(this, FileBrowserActivity.class);
        browser.putExtra("req_id", reqId);
        if (fileName != null)
            browser.putExtra("file_name", new File(fileName).getName());
        startActivityForResult(browser, reqId);
    }

    /**
     * Request codes: 1 opens a file, 2 applies a diff, 3 shows the save-diff dialog and 4 shows
     * the save-as dialog; code 5, from settings, matches no case and is ignored. Each action is
     * posted to the handler, so it runs after this callback returns rather than inside it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String fileName = null;
        if (data != null && data.getExtras() != null)
            fileName = data.getExtras().getString("file_name");
        switch (requestCode) {
            // open file
            case 1:
                if (!TextUtils.isEmpty(fileName))
                    handler.post(new OpenFileRunnable(this, fileName));
                break;
            // apply diff
            case 2:
                if (!TextUtils.isEmpty(fileName))
                    handler.post(new LoadDiffRunnable(this, fileName));
                break;
            case 3:
                if (!TextUtils.isEmpty(fileName))
                    handler.post(new ShowSaveDiffRunnable(this,fileName));
                break;
            case 4:
                // Unlike the other cases, there is no empty-name check here, so a null name still
                // reaches ShowSaveAsRunnable.
                handler.post(new ShowSaveAsRunnable(this,fileName));
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms of the press that showed the toast clears every provider
        // and closes. Example: a press at 10000 shows the toast, and one at 12500 gives 2500 <
        // 3000 and exits; a press at 14000 instead restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) < 3000) {
            ProviderManager.getInstance().clear();
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.exit_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Restored first, so later path lookups in openFile and getActiveDocument see the
        // providers stored in onSaveInstanceState.
        ProviderManager.getInstance().restoreState(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // set up the drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this/* host Activity */, this,
                drawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
                R.string.open_drawer, /* "open drawer" description */
                R.string.close_drawer /* "close drawer" description */
        );
        // set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        // enable shadow for the left drawer
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // lock the drawer by default
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // first start
        if (savedInstanceState == null) {
            // Starts with an empty drawer; onCreateOptionsMenu then picks the menu for the
            // no-files state.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.drawer_item, R.id.file_name);
            drawerList.setAdapter(adapter);
            // if there is a file to open
            Uri data = getIntent().getData();
            // A file passed in by the launching intent is opened at once by its Uri path.
            if (data != null) {
                openFile(data.getPath());
            }
        } else {
            ArrayList<String> titles = savedInstanceState
                    .getStringArrayList("opened_files");
            // With at least one saved path, the screen is put back into its files-open state, the
            // reverse of what closing the last tab does.
            if (titles != null && !titles.isEmpty()) {
                // hide the backgound image
                findViewById(R.id.background_image).setVisibility(View.GONE);
                // show the menu button
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                // unlock the drawer
                drawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            drawerList.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.drawer_item, R.id.file_name, titles));
            // set the action bar title to current fragment
            actionBar.setTitle(savedInstanceState.getString("title"));
        }
        drawerList.setOnItemClickListener(this);
    }

    // show the main menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        // if there is an opened tab, show corresponding menu
        ListAdapter adapter = drawerList.getAdapter();
        // A missing or empty drawer adapter means no file is open, so the reduced menu is
        // inflated.
        if (adapter == null || adapter.isEmpty())
            getMenuInflater().inflate(R.menu.mainmenu_no_opened, menu);
        else
            getMenuInflater().inflate(R.menu.mainmenu, menu);
        return res;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position,
                            long id) {
        // Drawer items are file paths, so the chosen one goes through openFile, which switches to
        // its fragment or loads it again if its provider is gone.
        String fileName = (String) drawerList.getAdapter().getItem(position);
        openFile(fileName);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        FragmentTransaction ft = null;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                drawerLayout.closeDrawer(Gravity.LEFT);
            else
                drawerLayout.openDrawer(Gravity.LEFT);
        } else if (itemId == R.id.edit_undo) {
            FileProvider doc = getActiveDocument();
            if (doc != null) {
                doc.undo();
                // Undo changes the provider's bytes, so the table is invalidated to redraw them.
                getCurrentFragment().getHexTable().invalidate();
            }

        } else if (itemId == R.id.find) {
            // Like the other document actions, this does nothing when the title names no loaded
            // document, yet the item still counts as handled.
            if (getActiveDocument() != null) {
                FindDialog dialog = FindDialog.newInstance();
                dialog.setListener(new FindBytesListener(this));
                dialog.show(getSupportFragmentManager(), BaseFindDialog.TAG);
            }
        } else if (itemId == R.id.open_file) {
            // Request code 1 routes the chosen file back to the open case of onActivityResult.
            launchFileBrowser(1, null);
        } else if (itemId == R.id.save_file) {
            // Run with no arguments, the task saves to the document's own path.
            if (getActiveDocument() != null)
                new SaveFileTask(this).execute(new String[0]);
        } else if (itemId == R.id.save_file_as) {
            FileProvider doc = getActiveDocument();
            if (doc != null)
                showSaveAsDialog(doc.getFilePath());
        } else if (itemId == R.id.settings) {
            Intent settings = new Intent(this, PreferencesActivity.class);
            settings.putExtra("req_id", 5);
            // PreferencesActivity sends req_id back as its result code.
            startActivityForResult(settings, 5);
        } else if (itemId == R.id.close_tab) {
            // find the active fragment
            HexFragment frag = (HexFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.main_layout);
            // The fragment is taken from main_layout rather than looked up by title. Its path is
            // removed from the provider manager and from the drawer, and the fragment is removed
            // in the same transaction that later shows the next one.
            if (frag != null) {
                // remove it from the provider manager
                String fileName = frag.getFileName();
                ProviderManager.getInstance().removeProvider(fileName);
                // remove it from the drawwer
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) drawerList
                        .getAdapter();
                adapter.remove(fileName);
                adapter.notifyDataSetChanged();
                // remove it from the fragment manager
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                ft.remove(frag);
                // if there is no tab opened
                if (adapter.getCount() == 0) {
                    // show the main screen
                    findViewById(R.id.background_image)
                            .setVisibility(View.VISIBLE);
                    // hide the menu button and lock the drawer
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                    drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    // reset the title
                    getSupportActionBar().setTitle(R.string.app_name);
                    ft.commit();
                    // update the menu
                    supportInvalidateOptionsMenu();
                }
                // if there is some file opened
                else {
                    // The last path in the drawer becomes active, and showFragment commits ft
                    // together with the remove above. Example: closing c from the list [a, b, c]
                    // leaves [a, b] and shows b.
                    showFragment(ft, (String) adapter.getItem(adapter.getCount() - 1));
                }
            }
        } else if (itemId == R.id.apply_diff) {
            FileProvider doc = getActiveDocument();
            // Unsaved edits first raise a yes/no warning whose yes button goes to
            // ApplyDiffBrowseListener; without edits the browser opens directly with request code
            // 2.
            if (doc != null)
                if (doc.hasEdits())
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.unsaved_data_alert))
                            .setPositiveButton(getString(android.R.string.yes),
                                    new ApplyDiffBrowseListener(this))
                            .setNegativeButton(getString(android.R.string.no),
                                    null).show();
                else
                    launchFileBrowser(2, null);
        } else if (itemId == R.id.save_diff) {
            FileProvider doc = getActiveDocument();
            if (doc == null)
                return true;
            // With no changes, a toast replaces the dialog and the item is still reported as
            // handled.
            if (!doc.hasChanges()) {
                Toast.makeText(this, R.string.no_changes, Toast.LENGTH_LONG)
                        .show();
                return true;
            }
            // The suggested name is the document path plus ".diff", so data.bin becomes
            // data.bin.diff.
            showSaveDiffDialog(doc.getFilePath() + ".diff");
        } else if (itemId == R.id.jump) {
            FileProvider doc = getActiveDocument();
            if (doc!=null) {
                JumpDialog dialog = JumpDialog.newInstance();
                dialog.setListener(new JumpOffsetListener(this, doc));
                // Reuses BaseFindDialog.TAG, the same fragment tag the find dialog uses.
                dialog.show(getSupportFragmentManager(), BaseFindDialog.TAG);
            }
        } else
            res = super.onOptionsItemSelected(item);
        // Items not handled above go to the superclass, and its answer is what gets returned.
        return res;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's state once onCreate and any restore have
        // finished.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // try to start a root terminal if needed
        try {
            // Every resume starts a root terminal unless RootHelper already has one, passing the
            // root_access preference (default false); an IOException is only printed, so the
            // activity keeps running without a terminal.
            if (!(RootHelper.getInstance().isHasTerminal())) {
                RootHelper.getInstance().startTerminal(
                        this,
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean("root_access", false));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ListAdapter adapter = drawerList.getAdapter();
        // Saves the drawer paths in order under the keys that onCreate reads back; a null title is
        // skipped, and onCreate then sets a null title.
        ArrayList<String> titles = new ArrayList<String>(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        outState.putStringArrayList("opened_files", titles);
        if (getSupportActionBar().getTitle() != null)
            outState.putString("title", getSupportActionBar().getTitle()
                    .toString());
        // save the provider manager
        ProviderManager.getInstance().saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.activityStop(this);
    }
}
