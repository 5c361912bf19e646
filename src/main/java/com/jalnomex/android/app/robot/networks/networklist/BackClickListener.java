/*
 * Holds the network list activity it is given and finishes it on any click of the view it is
 * attached to.
 */
package com.jalnomex.android.app.robot.networks.networklist;

import android.view.View;

/** The toolbar's back button leaves the list. */
final class BackClickListener implements View.OnClickListener {
    private final RobotNetworksActivity activity;

    BackClickListener(RobotNetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
