/*
 * Text watcher on the forgot-password email field that lets the activity recompute the recover
 * button after each change.
 */
package com.jalnomex.android.app.forgotpassword;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing an email updates the recover button. */
final class EmailTextWatcher implements TextWatcher {
    private final ForgotPasswordActivity activity;

    EmailTextWatcher(ForgotPasswordActivity activity) {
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
        // Called once the edit is applied, so the activity sees the field's final text; the two
        // earlier callbacks stay empty.
        activity.updateRecoverButton();
    }
}
