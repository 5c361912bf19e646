package com.jalnomex.android.app.home;

import androidx.fragment.app.FragmentManager;

import com.jalnomex.android.R;
import com.jalnomex.android.app.dashboard.RobotFragment;
import com.jalnomex.android.app.robot.model.Robot;

/** The presenter's way back to the home screen: it swaps the content and passes robots on. */
public final class HomeListener {
    private final HomeActivity activity;

    public HomeListener(HomeActivity activity) {
        this.activity = activity;
    }

    /** Puts the dashboard of the chosen robot (the first when none is) in the content area, dropping whatever was stacked over it. */
    public void showDashboard(Robot robot) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A dashboard already shown is kept as it is, and the robot passed in is not selected
        // then.
        if (fragmentManager.findFragmentById(R.id.fragmentContainer) instanceof RobotFragment) {
            return;
        }
        // Pops every stacked entry, so back does not return to a screen that was over the
        // dashboard.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        RobotFragment dashboard = new RobotFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, dashboard, "RobotFragment")
                .commit();
        if (robot != null) {
            // The commit is asynchronous. Running it now adds the dashboard before selectRobot is
            // called on it.
            fragmentManager.executePendingTransactions();
            dashboard.selectRobot(robot);
        }
    }

    public void onRobotUpdated(Robot robot) {
        activity.onRobotUpdated(robot);
    }
}
