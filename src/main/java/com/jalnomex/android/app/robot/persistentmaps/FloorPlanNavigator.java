package com.jalnomex.android.app.robot.persistentmaps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.exploration.accept.AcceptExplorationActivity;
import com.jalnomex.android.app.robot.exploration.start.StartExplorationActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.managers.session.SessionManager;

/**
 * The floor plan screens' way out of themselves: the screen in the host's content area (a floor
 * plan fragment, its arguments saying which robot under "ROBOT"), the exploration that adds or
 * replaces a plan, the screen accepting an explored map, and the home screen told of a changed plan.
 */
public class FloorPlanNavigator {
    protected final Activity activity;

    public FloorPlanNavigator(Activity activity) {
        this.activity = activity;
    }

    /** The fragment the host shows in its content area, null when there is none. */
    public Fragment screen() {
        // The host must be a FragmentActivity, or the cast throws ClassCastException.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public Bundle arguments() {
        Fragment screen = screen();
        Bundle arguments = screen != null ? screen.getArguments() : null;
        // Never null: an empty bundle when there is no screen or it has no arguments.
        return arguments != null ? arguments : new Bundle();
    }

    public Robot robot() {
        // Null when the arguments hold no robot under "ROBOT", rather than throwing.
        return arguments().getParcelable("ROBOT");
    }

    public void openExploration(Robot robot) {
        activity.startActivity(new Intent(activity, StartExplorationActivity.class).putExtra("ROBOT", robot));
    }

    /** The screen accepting the explored map a push offered for the robot, while one waits. */
    public void openAcceptExploration(Robot robot) {
        // Opens only while the session still holds an exploration for this serial; otherwise
        // nothing happens.
        PersistentMap map = SessionManager.INSTANCE.getExploration(robot.serial);
        if (map != null) {
            activity.startActivity(new Intent(activity, AcceptExplorationActivity.class).putExtra("ROBOT", robot).putExtra("MAP", map));
        }
    }

    public void onMapChanged(PersistentMap map) {
        // Only a HomeActivity host is told; other hosts are not.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).onMapChanged(map);
        }
    }
}
