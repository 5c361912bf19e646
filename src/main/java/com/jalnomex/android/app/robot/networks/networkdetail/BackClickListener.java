/*
 * Holds the details activity it is given and finishes it on any click, whichever view this
 * listener is attached to.
 */
package com.jalnomex.android.app.robot.networks.networkdetail;

import android.view.View;

/** The toolbar's back button leaves the details. */
final class BackClickListener implements View.OnClickListener {
    private final RobotNetworkDetailsActivity activity;

    BackClickListener(RobotNetworkDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
