package com.jalnomex.android.app.dashboard;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

/**
 * Where the dashboard leads: the home screen's robot choice, the robot's status, and the screens
 * opened from the dashboard's buttons.
 */
public interface DashboardRouter {
    /**
     * The home screen takes the robot picked here; the other methods each open a screen for the
     * robot given.
     */
    void onRobotSelected(Robot robot);
    void showStatus(Robot robot);
    void pickZones(Robot robot, PersistentMap map);
    void openRobotSettings(Robot robot);
    void openCleaningModes(Robot robot);
    void openMaps(Robot robot);
    void openStats(Robot robot);
    /**
     * No robot is passed, since setup starts before the robot exists.
     */
    void addRobot();
}
