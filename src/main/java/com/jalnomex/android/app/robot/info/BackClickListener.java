package com.jalnomex.android.app.robot.info;

import android.view.View;

/** The toolbar's back button goes back as the device's back key does. */
final class BackClickListener implements View.OnClickListener {
    private final RobotInfoActivity activity;

    BackClickListener(RobotInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Goes through onBackPressed, so any back handling the activity has runs too.
        activity.onBackPressed();
    }
}
