/*
 * Ties the drawer to the editor's menu: each open or close lets the support toggle update its own
 * state first, then invalidates the editor's options menu so it is built again.
 */
package tuba.tools;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Rebuilds the editor's menu whenever the drawer opens or closes.
 */
class DrawerToggle extends ActionBarDrawerToggle {

    /**
     * The editor whose menu is rebuilt; host is passed separately and only reaches the support
     * toggle's constructor.
     */
    final HexTableActivity activity;

    DrawerToggle(HexTableActivity activity, Activity host, DrawerLayout drawerLayout,
                 int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(host, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        activity.supportInvalidateOptionsMenu();
    }
}
