/*
 * Runs the home screen: a left-side drawer with a side menu fragment, beside a container that
 * holds the current main fragment. Most user requests, such as refresh, reconnect, update, show
 * dashboard or map change, are first checked against the container's fragment through
 * isBackBlocked. They then go to the presenter, and finally the side menu is refreshed. The
 * presenter arrives through setPresenter, from the factory returned by createPresenterFactory, and
 * is wired back to this activity through a HomeListener. It must be set before any request method
 * runs and is destroyed in onDestroy. Push intents from onCreate and onNewIntent only cancel the
 * notification whose id they carry, and views are fetched through the per-activity cache in
 * getCachedView.
 */
package com.jalnomex.android.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.dashboard.RobotFragment;
import com.jalnomex.android.app.menu.SideMenuFragment;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BackHandlingFragment;
import com.jalnomex.android.base.BasePresenterActivity;
import com.jalnomex.android.base.PresenterFactory;
import com.jalnomex.android.features.robot.status.RobotStatusFragment;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HomeActivity extends BasePresenterActivity<HomePresenterImpl, HomeView, HomeModel> implements HomeView {

    public static final Companion companion = new Companion(null);
    /**
     * Assigned only in setPresenter; the request methods, onDestroy and selectRobot use it without
     * a null check, so it must be set before any of them runs.
     */
    public HomePresenter presenter;
    /**
     * Built in onCreate and registered there as the drawer's listener.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Lazily created map from view id to View, filled only by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Blocks only when the container's current fragment is a BackHandlingFragment whose
     * canNavigateAway returns false; any other fragment, or an empty container (null fails
     * instanceof), leaves navigation open.
     */
    private final boolean isBackBlocked() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer);
        boolean blocked = false;
        if (fragment instanceof BackHandlingFragment) {
            blocked = !((BackHandlingFragment) fragment).canNavigateAway();
        }
        return blocked;
    }

    public final void openDrawer() {
        ((DrawerLayout) getCachedView(ViewIds.drawer_layout)).openDrawer(Gravity.LEFT);
    }

    /**
     * Returns null when no fragment with that id is attached, so every caller checks for null
     * before using it.
     */
    private final SideMenuFragment getSideMenu() {
        return (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
    }

    public final void closeDrawer() {
        ((DrawerLayout) getCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.LEFT);
    }

    @Override
    protected PresenterFactory<HomePresenterImpl> createPresenterFactory() {
        return new HomePresenterFactory();
    }

    public void showMenu() {
        openDrawer();
    }

    public void requestRobotsRefresh() {
        // A blocked request is dropped without notice, not queued for later.
        if (isBackBlocked()) {
            return;
        }
        presenter.refreshRobots();
    }

    public void requestRobotReconnect() {
        if (isBackBlocked()) {
            return;
        }
        presenter.reconnectRobot();
        refreshSideMenuStatus();
    }

    public void requestRobotUpdate() {
        if (isBackBlocked()) {
            return;
        }
        presenter.updateRobot();
        refreshSideMenuSchedule();
    }

    /**
     * Each refreshSideMenu* method ends in the same sideMenu.refresh() call; they differ only in
     * which request calls them.
     */
    public final void refreshSideMenuRobots() {
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.refresh();
        }
    }

    public final void refreshSideMenuMap() {
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.refresh();
        }
    }

    public final void refreshSideMenuStatus() {
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.refresh();
        }
    }

    public final void refreshSideMenuSchedule() {
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.refresh();
        }
    }

    /**
     * Closes the drawer when it is open, else opens it.
     */
    public void toggleDrawer() {
        if (((DrawerLayout) getCachedView(ViewIds.drawer_layout)).isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Unlike the other requests, robot selection is not gated by isBackBlocked. The presenter is
     * told first, then the side menu if it is attached.
     */
    public void selectRobot(Robot robot) {
        presenter.selectRobot(robot);
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.onRobotSelected(robot);
        }
    }

    @Override
    public void showDashboard() {
        // Also reached from onBackPressed, so both checks apply there.
        if (isBackBlocked()) {
            return;
        }
        presenter.showDashboard();
        refreshSideMenuMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back goes through three stages. A BackHandlingFragment that refuses canGoBack swallows the
     * press. RobotStatusFragment pops the fragment manager's back stack. Any other fragment that is not
     * the dashboard falls back to the dashboard, and only the dashboard lets the activity handle
     * back normally.
     */
    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer);
        boolean shouldntClosePreviousFragment = false;
        if (fragment instanceof BackHandlingFragment) {
            shouldntClosePreviousFragment = !((BackHandlingFragment) fragment).canGoBack();
        }
        if (shouldntClosePreviousFragment) {
            return;
        }
        if (fragment instanceof RobotStatusFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (!(fragment instanceof RobotFragment)) {
            showDashboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_activity);
        // The same string resource serves as both the open and the close description.
        drawerToggle = new HomeDrawerToggle(this, this, (DrawerLayout) getCachedView(ViewIds.drawer_layout), R.string.my_robots, R.string.my_robots);
        ((DrawerLayout) getCachedView(ViewIds.drawer_layout)).addDrawerListener(drawerToggle);
        // Extras of the launch intent are handled here; those of later intents are handled in
        // onNewIntent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            handlePushIntent(extras);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass tears the activity down.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getExtras may return null; handlePushIntent ignores a null bundle.
        handlePushIntent(intent.getExtras());
    }

    // Dismisses the notification that opened this screen, if any
    private final void handlePushIntent(Bundle bundle) {
        if (bundle != null) {
            // -1 marks a missing key, so a message id of -1 is never cancelled. Example:
            // PUSH_MESSAGE_ID = 42 cancels notification 42.
            int messageId = bundle.getInt("PUSH_MESSAGE_ID", -1);
            if (messageId != -1) {
                NotificationManagerCompat.from(NeatoApplication.getInstance()).cancel(messageId);
            }
        }
    }

    @Override
    protected void setPresenter(HomePresenterImpl homePresenter) {
        this.presenter = homePresenter;
        // The listener wraps this activity so the presenter can call back into the view.
        this.presenter.setListener(new HomeListener(this));
    }

    public void onMapChanged(PersistentMap persistentMap) {
        if (isBackBlocked()) {
            return;
        }
        presenter.onMapChanged(persistentMap);
        refreshSideMenuRobots();
    }

    @Override
    public void onRobotUpdated(Robot robot) {
        // The side menu is updated first, whatever fragment is showing.
        SideMenuFragment sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.onRobotUpdated(robot);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer);
        // RobotFragment gets the whole robot, RobotStatusFragment gets only robot.state, and any
        // other fragment gets nothing.
        if (fragment instanceof RobotFragment) {
            ((RobotFragment) fragment).selectRobot(robot);
        } else if (fragment instanceof RobotStatusFragment) {
            ((RobotStatusFragment) fragment).updateStatus(robot.state);
        }
    }

    @Override
    protected String getScreenName() {
        return "HomeActivity";
    }

    // Looks a view up once and keeps it for later calls
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from findViewById is stored too, but since a cached null looks like a
        // miss, that id is looked up again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
