/*
 * Toolbar navigation listener for the about screen. Any click, from whichever view, finishes the
 * activity it holds.
 */
package com.jalnomex.android.app.settings.about;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class AboutNavigationClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    AboutNavigationClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
