package com.jalnomex.android.app.robot.networks.setpassword;

import android.view.View;

/** The toolbar's close button goes back as the back key does. */
final class NavigationClickListener implements View.OnClickListener {
    private final RobotAddNetworkPasswordActivity activity;

    NavigationClickListener(RobotAddNetworkPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaves through the activity's own way back, not a bare finish.
        RobotAddNetworkPasswordActivity.goBackFrom(activity);
    }
}
