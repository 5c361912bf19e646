package com.jalnomex.android.app.home;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

/** What the home screen asks of its presenter. */
public interface HomePresenter {
    /** The home screen's callbacks; the presenter shows the dashboard once it has them. */
    void setListener(HomeListener listener);
    void showDashboard();
    void selectRobot(Robot robot);
    void refreshRobots();
    void reconnectRobot();
    void updateRobot();
    void onMapChanged(PersistentMap map);
    /**
     * Ends the presenter's pending work and drops the screen's callbacks.
     */
    void destroy();
}
