package com.jalnomex.android.app.menu;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.helpers.web.UrlLauncher;
import com.jalnomex.android.app.settings.SettingsActivity;
import com.jalnomex.android.utils.LocaleProvider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Opens what the side menu's cells stand for, from the home screen (D7). */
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
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new OpenSchedulingCoroutine(activity, robot, null));
    }

    @Override
    public void openFloorPlanning(Robot robot) {
        // TODO(issue 8, J13): show the robot's floor plan fragment in the home screen's content area.
    }

    /** The shop page, as the shop shortcut opens it. */
    @Override
    public void openShop() {
        UrlLauncher.INSTANCE.openUrl(activity.getString(R.string.neato_web_site_shop_page_url)
                .replace(":locale", LocaleProvider.getLocale()));
    }

    @Override
    public void openHelp() {
        HelpMenuActions.INSTANCE.openHelp();
    }

    @Override
    public void openMySettings() {
        activity.startActivity(new android.content.Intent(activity, SettingsActivity.class));
    }
}
