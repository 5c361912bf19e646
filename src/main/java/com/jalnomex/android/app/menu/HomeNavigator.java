package com.jalnomex.android.app.menu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.PersistentMapFragment;
import com.jalnomex.android.app.robot.persistentmaps.zones.ZonesMapFragment;
import com.jalnomex.android.helpers.web.UrlLauncher;
import com.jalnomex.android.app.settings.SettingsActivity;
import com.jalnomex.android.utils.LocaleProvider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Opens what the side menu's cells stand for, from the home screen. */
public final class HomeNavigator implements SideMenuComponent {
    private final HomeActivity activity;

    public HomeNavigator(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showDashboard() {
        activity.showDashboard();
    }

    @Override
    public void openScheduling(Robot robot) {
        // A new main-thread scope on each call, because the coroutine touches views and starts an
        // activity.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new OpenSchedulingCoroutine(activity, robot, null));
    }

    /**
     * The robot's floor plans in the home screen's content area: with zones where the robot's maps
     * service is past "basic-1", with no-go lines only otherwise. The screen reads the robot under
     * "ROBOT".
     */
    @Override
    public void openFloorPlanning(Robot robot) {
        Fragment fragment = robot.hasService("maps") && !robot.hasService("maps", "basic-1")
                ? new ZonesMapFragment() : new PersistentMapFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ROBOT", robot);
        fragment.setArguments(arguments);
        // Not added to the back stack, so back does not return to the previous content.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    /** The shop page, as the shop shortcut opens it. */
    @Override
    public void openShop() {
        // ":locale" is replaced by the app's locale, e.g. "/:locale/shop" with "en-us" gives
        // "/en-us/shop".
        UrlLauncher.INSTANCE.openUrl(activity.getString(R.string.neato_web_site_shop_page_url)
                .replace(":locale", LocaleProvider.getLocale()));
    }

    @Override
    public void openHelp() {
        HelpMenuActions.INSTANCE.openHelp();
    }

    @Override
    public void openMySettings() {
        // Settings opens as its own activity over the home screen, not in the content area.
        activity.startActivity(new android.content.Intent(activity, SettingsActivity.class));
    }
}
