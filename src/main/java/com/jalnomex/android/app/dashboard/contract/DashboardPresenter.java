package com.jalnomex.android.app.dashboard.contract;

import com.jalnomex.android.app.dashboard.DashboardRouter;
import com.jalnomex.android.app.dashboard.viewmodel.RobotItemViewModel;
import com.jalnomex.android.app.robot.model.Robot;

/** What the dashboard asks of its presenter. */
public interface DashboardPresenter {
    /** The view the presenter drives, which also routes to the other screens. */
    <T extends DashboardView & DashboardRouter> void attachView(T view);
    /** The dashboard goes away: the presenter stops following its robot. */
    void detachView();
    /**
     * Every method returns nothing, so results reach the screen only through the attached view and
     * router.
     */
    void reload();
    void chooseRobot(boolean isListOpen);
    void robotListOpened();
    void robotListClosed();
    void selectRobotItem(RobotItemViewModel robot);
    /**
     * Takes the robot itself, where selectRobotItem, findRobot and openRobotSettings take its list
     * row.
     */
    void changeRobot(Robot robot);
    void findRobot(RobotItemViewModel robot);
    void openRobotSettings(RobotItemViewModel robot);
    void startCleaning();
    void cleanAnyway();
    void pauseCleaning();
    void resumeCleaning();
    void stopCleaning();
    void sendToBase();
    void requestBatteryInfo();
    void requestBatteryInfoCleaning();
    void batteryInfoClicked();
    void openErrorDetails();
    void showErrorDetails();
    void openNotification();
    void openCleaningModes();
    void openMaps();
    void openStats();
    void openZonesSelection();
    void addNewRobot();
    void updateApp();
    void openMaintenanceHelp();
    void rateApp();
    void remindRateLater();
    void dismissRate();
    void dialogClosed();
}
