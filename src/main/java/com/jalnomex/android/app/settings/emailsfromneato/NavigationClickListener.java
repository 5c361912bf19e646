/*
 * Toolbar navigation listener for the email-updates screen. Any click finishes the activity it was
 * built with.
 */
package com.jalnomex.android.app.settings.emailsfromneato;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class NavigationClickListener implements View.OnClickListener {
    private final EmailFromNeatoActivity activity;

    NavigationClickListener(EmailFromNeatoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
