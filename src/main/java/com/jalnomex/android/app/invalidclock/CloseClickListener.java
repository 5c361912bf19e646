/*
 * Click listener for the invalid-clock screen's toolbar close button; a tap finishes the activity
 * and does nothing else.
 */
package com.jalnomex.android.app.invalidclock;

import android.view.View;

/** The toolbar's close button: closes the screen. */
final class CloseClickListener implements View.OnClickListener {
    private final InvalidClockActivity activity;

    CloseClickListener(InvalidClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
