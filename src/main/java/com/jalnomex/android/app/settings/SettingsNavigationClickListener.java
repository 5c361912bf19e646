/*
 * Toolbar navigation listener for the settings screen. Any click, whatever view it comes from,
 * finishes the activity it was built with.
 */
package com.jalnomex.android.app.settings;

import android.view.View;

/** The toolbar's back button: closes the settings screen. */
final class SettingsNavigationClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    SettingsNavigationClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
