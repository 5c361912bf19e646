/*
 * Closes the start-exploration activity from its toolbar close button; no command is sent.
 */
package com.jalnomex.android.app.robot.exploration.start;

import android.view.View;

/** The toolbar's close button leaves the screen. */
final class StartExplorationCloseListener implements View.OnClickListener {
    private final StartExplorationActivity activity;

    StartExplorationCloseListener(StartExplorationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
