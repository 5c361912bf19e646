package com.jalnomex.android.app.register.registersuccess;

import android.view.View;

/** The toolbar's back button leads back to the boot screen, as the back key does. */
final class RegisterSuccessNavigationListener implements View.OnClickListener {
    private final RegisterSuccessMessageActivity activity;

    RegisterSuccessNavigationListener(RegisterSuccessMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // jumpToSignIn takes a view, as a layout click handler does, so the tapped button is
        // passed on.
        activity.jumpToSignIn(v);
    }
}
