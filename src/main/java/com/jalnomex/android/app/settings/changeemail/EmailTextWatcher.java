/*
 * Text listener for the new email field. The before-change and on-change hooks do nothing, and
 * only a finished edit asks the activity to recheck its validate button.
 */
package com.jalnomex.android.app.settings.changeemail;

import android.text.Editable;
import android.text.TextWatcher;

/** Refreshes the validate button while the new email is typed. */
final class EmailTextWatcher implements TextWatcher {
    private final ChangeEmailActivity activity;

    EmailTextWatcher(ChangeEmailActivity activity) {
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
