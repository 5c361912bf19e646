/*
 * Connects edits of a form field to the activity, which re-checks the submit button after each
 * change; nothing happens before or during an edit.
 */
package com.jalnomex.android.app.register.registerform;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing in a field of the form updates the submit button. */
final class VerifyPasswordTextWatcher implements TextWatcher {
    private final RegisterActivity activity;

    VerifyPasswordTextWatcher(RegisterActivity activity) {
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
        // Fires for every edit, deletions included, so the button can turn off again.
        activity.updateSubmitButton();
    }
}
