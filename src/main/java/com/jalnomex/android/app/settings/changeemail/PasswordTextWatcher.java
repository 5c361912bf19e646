/*
 * Text listener for the password field of the change-email form. The two earlier hooks are empty,
 * and only a finished edit asks the activity to recheck its validate button.
 */
package com.jalnomex.android.app.settings.changeemail;

import android.text.Editable;
import android.text.TextWatcher;

/** Refreshes the validate button while the password is typed. */
final class PasswordTextWatcher implements TextWatcher {
    private final ChangeEmailActivity activity;

    PasswordTextWatcher(ChangeEmailActivity activity) {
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
        activity.updateValidateButton();
    }
}
