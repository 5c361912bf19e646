package com.jalnomex.android.app.robot.cleaningoptions;

import android.view.View;

/** The toolbar's close button slides the screen away, as back does. */
final class CleaningOptionsNavigationListener implements View.OnClickListener {
    private final CleaningOptionsActivity activity;

    CleaningOptionsNavigationListener(CleaningOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the same exit as back, so the screen slides out rather than closing at once.
        CleaningOptionsActivity.exitWithAnimation(activity);
    }
}
