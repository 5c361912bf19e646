/*
 * Click listener for the getting-started video screen's toolbar navigation; a tap finishes the
 * activity and does nothing else.
 */
package com.jalnomex.android.app.gettingstartedvideo;

import android.view.View;

/** The toolbar's back button: closes the screen. */
final class NavigationClickListener implements View.OnClickListener {
    private final GettingStartedVideoActivity activity;

    NavigationClickListener(GettingStartedVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
