/*
 * Click listener for the licenses screen's toolbar back button; a tap finishes the activity and
 * does nothing else.
 */
package com.jalnomex.android.app.licenses;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class BackClickListener implements View.OnClickListener {
    private final LicensesActivity activity;

    BackClickListener(LicensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
