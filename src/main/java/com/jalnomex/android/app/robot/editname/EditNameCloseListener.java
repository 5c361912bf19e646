package com.jalnomex.android.app.robot.editname;

import android.view.View;

/** The toolbar's close button leaves the screen without saving. */
final class EditNameCloseListener implements View.OnClickListener {
    private final RobotEditNameActivity activity;

    EditNameCloseListener(RobotEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The typed name is dropped; nothing is sent to the server.
        activity.finish();
    }
}
