/*
 * Keeps the verify-email screen it was made for and finishes it on every click, whatever view the
 * click came from.
 */
package com.jalnomex.android.app.settings.verifyemail;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class NavigationClickListener implements View.OnClickListener {
    private final VerifyEmailActivity activity;

    NavigationClickListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
