package com.jalnomex.android.app.robot.networks.networkdetail;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.jalnomex.android.R;

/** The toolbar's delete item asks the presenter to delete the network from the robot. */
final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private final RobotNetworkDetailsActivity activity;

    MenuItemClickListener(RobotNetworkDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for every other item, leaving them unhandled here.
        if (item.getItemId() == R.id.action_delete_network) {
            // Deletes at once, with no confirmation step here; the presenter shows the robot's
            // answer.
            activity.presenter.delete(activity.network, activity.getRobot());
            return true;
        }
        return false;
    }
}
