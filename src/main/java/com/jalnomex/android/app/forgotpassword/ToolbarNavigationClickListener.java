/*
 * Click listener for the forgot-password toolbar's navigation button; a tap finishes the activity
 * and sends nothing.
 */
package com.jalnomex.android.app.forgotpassword;

import android.view.View;

/** The toolbar's close button leaves the screen. */
final class ToolbarNavigationClickListener implements View.OnClickListener {
    private final ForgotPasswordActivity activity;

    ToolbarNavigationClickListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
