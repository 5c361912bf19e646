/*
 * Text listener for the repeated password field. The two earlier hooks are empty, and only a
 * finished edit asks the activity to recheck its submit button.
 */
package com.jalnomex.android.app.settings.changepassword;

import android.text.Editable;
import android.text.TextWatcher;

/** Refreshes the submit button while the repeated password is typed. */
final class VerifyPasswordWatcher implements TextWatcher {
    private final ChangePasswordActivity activity;

    VerifyPasswordWatcher(ChangePasswordActivity activity) {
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
        // Runs once after every edit, deletions included, so the button follows each keystroke.
        activity.updateSubmitState();
    }
}
