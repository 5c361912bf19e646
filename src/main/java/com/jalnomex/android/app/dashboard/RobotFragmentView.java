/*
 * Adapts one home activity and one robot fragment into the single object the dashboard presenter
 * attaches as both its view and its router. The class keeps no state beyond those two references.
 * Most routes start a screen from the home activity with the robot as a "ROBOT" extra, and
 * showStatus swaps the status fragment into the home screen's container. The two flows whose
 * result the dashboard waits for, robot settings and adding a robot, are started through the
 * fragment instead. View calls pass unchanged to the fragment's method of the same name.
 */
package com.jalnomex.android.app.dashboard;

import android.content.Intent;

import com.jalnomex.android.R;
import com.jalnomex.android.app.dashboard.contract.DashboardView;
import com.jalnomex.android.app.dashboard.viewmodel.RobotsViewModel;
import com.jalnomex.android.app.easywifi.choosemodel.EasyWifiChooseModelActivity;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.cleaningoptions.CleaningOptionsActivity;
import com.jalnomex.android.app.robot.floorplan.zonespicker.ZonesPickerActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.statistics.localstats.RobotStatisticsActivity;
import com.jalnomex.android.app.robot.statistics.maps.details.MapsActivity;
import com.jalnomex.android.app.robot.preferences.RobotSettingsActivity;
import com.jalnomex.android.features.robot.status.RobotStatusFragment;

import java.util.ArrayList;

/**
 * What the dashboard presenter drives: the view calls go to the fragment, the routes to the home
 * screen that hosts it.
 */
public final class RobotFragmentView implements DashboardView, DashboardRouter {
    /**
     * The activity that hosts the dashboard: routes start screens from it and use its fragment
     * manager.
     */
    private final HomeActivity home;
    /**
     * Target of the view calls and, through its requestCode, the receiver of results from robot
     * settings and the add-robot flow.
     */
    private final RobotFragment fragment;

    /**
     * Neither reference is checked here, so a null only shows up when a method first uses it.
     */
    public RobotFragmentView(HomeActivity home, RobotFragment fragment) {
        this.home = home;
        this.fragment = fragment;
    }

    // Routes: each opens the screen that fits.

    @Override
    public void onRobotSelected(Robot robot) {
        // The choice goes to the home screen only; this method does not touch the fragment.
        home.selectRobot(robot);
    }

    @Override
    public void showStatus(Robot robot) {
        // Replacing the contents of fragmentContainer removes the fragment now shown there, and
        // addToBackStack(null) lets Back pop the transaction and bring that fragment back.
        // commit() schedules the change rather than running it at once, and it throws if the
        // activity has already saved its state.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, RobotStatusFragment.newInstance(robot))
                .addToBackStack(null)
                .commit();
    }

    /** The zone picker for a zone clean: the robot cleans the zones picked on its floor plan. */
    @Override
    public void pickZones(Robot robot, PersistentMap map) {
        // The robot and the map travel as intent extras under "ROBOT" and "MAP", so the picker
        // works on copies, not on these objects, and these keys must match what the picker reads.
        // No result is requested, so the dashboard learns nothing back from this screen.
        home.startActivity(new Intent(home, ZonesPickerActivity.class).putExtra("ROBOT", robot).putExtra("MAP", map));
    }

    @Override
    public void openRobotSettings(Robot robot) {
        // For a result: resetting the robot's Wi-Fi there hands the robot back, and the dashboard
        // reloads (RobotFragment.onActivityResult).
        Intent intent = new Intent(home, RobotSettingsActivity.class).putExtra("ROBOT", robot);
        // Starting from the fragment delivers the result to the fragment's onActivityResult rather
        // than to the activity's. Reading the code from the fragment keeps both sides on the same
        // value.
        fragment.startActivityForResult(intent, fragment.requestCode);
    }

    @Override
    public void openCleaningModes(Robot robot) {
        // Started from home with no result requested, like openMaps and openStats below; only the
        // robot is passed.
        home.startActivity(new Intent(home, CleaningOptionsActivity.class).putExtra("ROBOT", robot));
    }

    @Override
    public void openMaps(Robot robot) {
        home.startActivity(new Intent(home, MapsActivity.class).putExtra("ROBOT", robot));
    }

    @Override
    public void openStats(Robot robot) {
        home.startActivity(new Intent(home, RobotStatisticsActivity.class).putExtra("ROBOT", robot));
    }

    @Override
    public void addRobot() {
        // The model choice reads the account's robots under "ROBOTS"; its connect step loads
        // them afresh, so none are passed here.
        Intent intent = new Intent(home, EasyWifiChooseModelActivity.class);
        // The extra is present but empty, so the screen reading it gets an empty list instead of
        // null. The call compiles only because Robot is Parcelable.
        intent.putParcelableArrayListExtra("ROBOTS", new ArrayList<Robot>());
        // This uses the same request code as openRobotSettings, so the code alone does not say
        // which of the two screens returned.
        fragment.startActivityForResult(intent, fragment.requestCode);
    }

    // The view: every call goes to the fragment.
    @Override public void releasePlayer() { fragment.releasePlayer(); }
    /**
     * Arguments pass through unchanged and in the same order, so a signature change in
     * DashboardView must be mirrored both here and in RobotFragment.
     */
    @Override public void initializePlayer() { fragment.initializePlayer(); }
    @Override public void setToolbarTitle(String title) { fragment.setToolbarTitle(title); }
    @Override public void showNoRobots() { fragment.showNoRobots(); }
    @Override public void hideNoRobots() { fragment.hideNoRobots(); }
    @Override public void showBusyState() { fragment.showBusyState(); }
    @Override public void hideBusyState() { fragment.hideBusyState(); }
    @Override public void showGenericError(String message) { fragment.showGenericError(message); }
    @Override public void hideGenericError() { fragment.hideGenericError(); }
    @Override public void showWelcomeLoading() { fragment.showWelcomeLoading(); }
    @Override public void hideWelcomeLoading() { fragment.hideWelcomeLoading(); }
    @Override public void showCleaningState() { fragment.showCleaningState(); }
    @Override public void hideCleaningState() { fragment.hideCleaningState(); }
    @Override public void showIdleState() { fragment.showIdleState(); }
    @Override public void hideIdleState() { fragment.hideIdleState(); }
    @Override public void showChooseRobotIcon() { fragment.showChooseRobotIcon(); }
    @Override public void hideChooseRobotIcon() { fragment.hideChooseRobotIcon(); }
    @Override public void showReloadIcon() { fragment.showReloadIcon(); }
    @Override public void hideReloadIcon() { fragment.hideReloadIcon(); }
    @Override public void showMenuBadge() { fragment.showMenuBadge(); }
    @Override public void hideMenuBadge() { fragment.hideMenuBadge(); }
    @Override public void showErrorBox(String title, String subtitle) { fragment.showErrorBox(title, subtitle); }
    @Override public void hideErrorBox() { fragment.hideErrorBox(); }
    @Override public void setCleaningStatusColor(int color) { fragment.setCleaningStatusColor(color); }
    @Override public void showNotification() { fragment.showNotification(); }
    @Override public void hideNotification() { fragment.hideNotification(); }
    @Override public void setNotificationTitle(String title) { fragment.setNotificationTitle(title); }
    @Override public void setNotificationMessage(String message) { fragment.setNotificationMessage(message); }
    @Override public void hideProfileIcon() { fragment.hideProfileIcon(); }
    @Override public void showProfileIcon() { fragment.showProfileIcon(); }
    @Override public void hideLocalized() { fragment.hideLocalized(); }
    @Override public void showLocalized() { fragment.showLocalized(); }
    /**
     * The text and its colour go through together as one call; the colour int is passed as
     * computed by the caller and is not checked here.
     */
    @Override public void setLocalizedText(String message, int color) { fragment.setLocalizedText(message, color); }
    @Override public void setLocalizedIcon(int iconId) { fragment.setLocalizedIcon(iconId); }
    @Override public void hideSmallLargeIcon() { fragment.hideSmallLargeIcon(); }
    @Override public void showSmallLargeIcon() { fragment.showSmallLargeIcon(); }
    @Override public void showExtraCareIcon() { fragment.showExtraCareIcon(); }
    @Override public void hideExtraCareIcon() { fragment.hideExtraCareIcon(); }
    @Override public void hideCleaningIcons() { fragment.hideCleaningIcons(); }
    @Override public void showCleaningIcons() { fragment.showCleaningIcons(); }
    @Override public void setProfileIcon(int iconId) { fragment.setProfileIcon(iconId); }
    @Override public void setCleaningTypeIcon(int iconId) { fragment.setCleaningTypeIcon(iconId); }
    @Override public void setSmallLargeIcon(int iconId) { fragment.setSmallLargeIcon(iconId); }
    @Override public void hideNormalDoubleIcon() { fragment.hideNormalDoubleIcon(); }
    @Override public void showNormalDoubleIcon() { fragment.showNormalDoubleIcon(); }
    @Override public void setNormalDoubleIcon(int iconId) { fragment.setNormalDoubleIcon(iconId); }
    @Override public void hideIdleCleaningIcons() { fragment.hideIdleCleaningIcons(); }
    @Override public void showIdleCleaningIcons() { fragment.showIdleCleaningIcons(); }
    @Override public void hideIdleProfileIcon() { fragment.hideIdleProfileIcon(); }
    @Override public void showIdleProfileIcon() { fragment.showIdleProfileIcon(); }
    @Override public void hideIdleLocalizedIcon() { fragment.hideIdleLocalizedIcon(); }
    @Override public void hideIdleSmallLargeIcon() { fragment.hideIdleSmallLargeIcon(); }
    @Override public void showIdleSmallLargeIcon() { fragment.showIdleSmallLargeIcon(); }
    @Override public void showIdleExtraCareIcon() { fragment.showIdleExtraCareIcon(); }
    @Override public void hideIdleExtraCareIcon() { fragment.hideIdleExtraCareIcon(); }
    @Override public void setIdleProfileIcon(int iconId) { fragment.setIdleProfileIcon(iconId); }
    @Override public void hideIdleNormalDoubleIcon() { fragment.hideIdleNormalDoubleIcon(); }
    @Override public void showIdleNormalDoubleIcon() { fragment.showIdleNormalDoubleIcon(); }
    @Override public void setIdleNormalDoubleIcon(int iconId) { fragment.setIdleNormalDoubleIcon(iconId); }
    /**
     * The five arguments are positional and three of them are adjacent Strings, so swapping
     * batteryLevel, timeToEmpty or status would still compile. Keep the order identical on both
     * sides.
     */
    @Override public void setBatteryInfo(boolean isCleaning, String batteryLevel, String timeToEmpty, String status, int textColor) { fragment.setBatteryInfo(isCleaning, batteryLevel, timeToEmpty, status, textColor); }
    @Override public void toggleBatteryInfo(boolean isCleaning) { fragment.toggleBatteryInfo(isCleaning); }
    @Override public void hideBatteryInfo(boolean isCleaning) { fragment.hideBatteryInfo(isCleaning); }
    @Override public void setPulsatorShape(int shape) { fragment.setPulsatorShape(shape); }
    @Override public void setPulsatorAlignment(int state) { fragment.setPulsatorAlignment(state); }
    @Override public void showNotOnBaseDialog() { fragment.showNotOnBaseDialog(); }
    @Override public void setRobotImage(int iconId) { fragment.setRobotImage(iconId); }
    @Override public void showIdleBackground(int iconId) { fragment.showIdleBackground(iconId); }
    @Override public void hideIdleBackground() { fragment.hideIdleBackground(); }
    @Override public void showOfflineImage() { fragment.showOfflineImage(); }
    @Override public void hideOfflineImage() { fragment.hideOfflineImage(); }
    @Override public void showNoFloorPlanDialog() { fragment.showNoFloorPlanDialog(); }
    @Override public void showAppUpdateDialog() { fragment.showAppUpdateDialog(); }
    @Override public void showZonesButton() { fragment.showZonesButton(); }
    @Override public void hideZonesButton() { fragment.hideZonesButton(); }
    @Override public void setZonesText(String title) { fragment.setZonesText(title); }
    @Override public void setZonesIcon(int iconId) { fragment.setZonesIcon(iconId); }
    @Override public void showMaintenanceDialog() { fragment.showMaintenanceDialog(); }
    @Override public void showDuplicateFloorPlanDialog() { fragment.showDuplicateFloorPlanDialog(); }
    @Override public void showFloorPlanName() { fragment.showFloorPlanName(); }
    @Override public void hideFloorPlanName() { fragment.hideFloorPlanName(); }
    @Override public void setFloorPlanName(String mapName) { fragment.setFloorPlanName(mapName); }
    @Override public void setRobotStatus(String name) { fragment.setRobotStatus(name); }
    @Override public void setCleaningStatus(String name) { fragment.setCleaningStatus(name); }
    @Override public void setBusyStatus(String name) { fragment.setBusyStatus(name); }
    @Override public void setStatusSubtitle(String name) { fragment.setStatusSubtitle(name); }
    @Override public void setBatteryIcon(int resource) { fragment.setBatteryIcon(resource); }
    @Override public void showBatteryIcon() { fragment.showBatteryIcon(); }
    @Override public void hideBatteryIcon() { fragment.hideBatteryIcon(); }
    @Override public void disableCleanButton() { fragment.disableCleanButton(); }
    @Override public void enableCleanButton() { fragment.enableCleanButton(); }
    @Override public void disableCleaningModeButton() { fragment.disableCleaningModeButton(); }
    @Override public void enableCleaningModeButton() { fragment.enableCleaningModeButton(); }
    @Override public void setCleaningModeIcon(int resource) { fragment.setCleaningModeIcon(resource); }
    @Override public void hideMapsButton() { fragment.hideMapsButton(); }
    @Override public void showMapsButton() { fragment.showMapsButton(); }
    @Override public void refresh() { fragment.refresh(); }
    @Override public void hideStatsButton() { fragment.hideStatsButton(); }
    @Override public void showStatsButton() { fragment.showStatsButton(); }
    @Override public void enablePauseButton() { fragment.enablePauseButton(); }
    @Override public void disablePauseButton() { fragment.disablePauseButton(); }
    @Override public void enableResumeButton() { fragment.enableResumeButton(); }
    @Override public void disableResumeButton() { fragment.disableResumeButton(); }
    @Override public void enableStopButton() { fragment.enableStopButton(); }
    @Override public void disableStopButton() { fragment.disableStopButton(); }
    @Override public void enableDockButton() { fragment.enableDockButton(); }
    @Override public void disableDockButton() { fragment.disableDockButton(); }
    @Override public void hidePauseButton() { fragment.hidePauseButton(); }
    @Override public void hideResumeButton() { fragment.hideResumeButton(); }
    @Override public void showPauseButton() { fragment.showPauseButton(); }
    @Override public void showResumeButton() { fragment.showResumeButton(); }
    @Override public void showLoading() { fragment.showLoading(); }
    @Override public void hideLoading() { fragment.hideLoading(); }
    @Override public void hideLoadingIndicator() { fragment.hideLoadingIndicator(); }
    @Override public void showMessage(String message) { fragment.showMessage(message); }
    /**
     * The list model is passed as is, not copied, so the fragment holds the caller's object.
     */
    @Override public void setRobots(RobotsViewModel vm) { fragment.setRobots(vm); }
    @Override public void toggleRobotList() { fragment.toggleRobotList(); }
    @Override public void hideRobotListImmediately() { fragment.hideRobotListImmediately(); }
    @Override public void setRobotName(String name) { fragment.setRobotName(name); }
    @Override public void showRateDialog(String modelName) { fragment.showRateDialog(modelName); }
    /**
     * title and message are both Strings in sequence; as with setBatteryInfo, a swap compiles
     * silently.
     */
    @Override public void showAlertDialog(String title, String message, boolean hasDetails) { fragment.showAlertDialog(title, message, hasDetails); }
}
