package com.jalnomex.android.app.robot.info;

import com.google.android.material.appbar.AppBarLayout;

/** Closes the screen once the robot image's app bar, expanded on back, is fully open. */
final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final RobotInfoActivity activity;

    AppBarOffsetListener(RobotInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded; the listener removes itself first, so a later callback
        // cannot finish the screen twice.
        if (verticalOffset == 0) {
            appBarLayout.removeOnOffsetChangedListener(this);
            activity.finish();
        }
    }
}
