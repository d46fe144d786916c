package cc.tornedex.app.activity;

import android.app.Activity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle of the home screen; opening or closing the drawer rebuilds the options menu.
 * AppCompat's activity serves only the v7 toggle, which draws its own drawer indicator, so
 * drawerImageRes is not shown.
 */
class DrawerToggleListener extends ActionBarDrawerToggle {
    final MainActivity owner;

    DrawerToggleListener(MainActivity owner, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        owner.supportInvalidateOptionsMenu();
    }
}
