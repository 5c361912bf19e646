/*
 * Toolbar navigation listener for the change-email screen. Any click finishes the activity it was
 * built with.
 */
package com.jalnomex.android.app.settings.changeemail;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class NavigationClickListener implements View.OnClickListener {
    private final ChangeEmailActivity activity;

    NavigationClickListener(ChangeEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
