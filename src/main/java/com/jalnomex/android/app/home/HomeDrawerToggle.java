package com.jalnomex.android.app.home;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/** The drawer's toggle; an opening drawer shows the robot's current status in the side menu. */
public final class HomeDrawerToggle extends ActionBarDrawerToggle {
    private final HomeActivity home;

    public HomeDrawerToggle(Activity activity, HomeActivity home, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
        this.home = home;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The super call keeps the toggle icon in step with the drawer. The status refresh follows
        // it.
        super.onDrawerOpened(drawerView);
        home.refreshSideMenuStatus();
    }
}
