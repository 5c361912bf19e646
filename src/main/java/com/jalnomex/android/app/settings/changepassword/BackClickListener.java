/*
 * Toolbar navigation listener for the change-password screen. Any click finishes the activity it
 * was built with.
 */
package com.jalnomex.android.app.settings.changepassword;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class BackClickListener implements View.OnClickListener {
    private final ChangePasswordActivity activity;

    BackClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
