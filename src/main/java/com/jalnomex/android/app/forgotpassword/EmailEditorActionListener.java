/*
 * Editor-action listener for the forgot-password email field, handing the submit to the activity's
 * okSubmit.
 */
package com.jalnomex.android.app.forgotpassword;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key submits the email. */
final class EmailEditorActionListener implements TextView.OnEditorActionListener {
    private final ForgotPasswordActivity activity;

    EmailEditorActionListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is handled; true consumes it, and false lets any other action keep
        // its default behavior.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.okSubmit(v);
            return true;
        }
        return false;
    }
}
