/*
 * Closes the accept-exploration activity from its toolbar close button without sending anything to
 * the robot.
 */
package com.jalnomex.android.app.robot.exploration.accept;

import android.view.View;

/** The toolbar's close button leaves the screen. */
final class AcceptExplorationCloseListener implements View.OnClickListener {
    private final AcceptExplorationActivity activity;

    AcceptExplorationCloseListener(AcceptExplorationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
