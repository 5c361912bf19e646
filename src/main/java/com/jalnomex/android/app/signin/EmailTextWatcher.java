/*
 * Ties the email field to the sign-in screen. Only the after-change callback acts, asking the
 * screen to check its sign-in button again.
 */
package com.jalnomex.android.app.signin;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing in the email field updates the sign-in button. */
final class EmailTextWatcher implements TextWatcher {
    private final SignInActivity activity;

    EmailTextWatcher(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per edit, after the text has changed, so the screen reads the new value. The
        // returned flag is ignored here.
        activity.updateSignInButton();
    }
}
