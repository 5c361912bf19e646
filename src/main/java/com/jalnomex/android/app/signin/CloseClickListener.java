package com.jalnomex.android.app.signin;

import android.view.View;

/** The toolbar's close button leaves the sign-in screen. */
final class CloseClickListener implements View.OnClickListener {
    private final SignInActivity activity;

    CloseClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This leaves without signing in; nothing is stored.
        activity.finish();
    }
}
