package com.jalnomex.android.app.home;

import com.jalnomex.android.app.robot.model.Robot;

/** The home screen as its presenter sees it. */
public interface HomeView {
    void showDashboard();
    void onRobotUpdated(Robot robot);
}
