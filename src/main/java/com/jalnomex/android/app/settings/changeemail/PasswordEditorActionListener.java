package com.jalnomex.android.app.settings.changeemail;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key on the password field submits the form when it is complete. */
final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private final ChangeEmailActivity activity;

    PasswordEditorActionListener(ChangeEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Submits only when updateValidateButton reports the form complete. Returning false
        // otherwise lets the keyboard handle the key as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE && activity.updateValidateButton()) {
            activity.submitClick(view);
            return true;
        }
        return false;
    }
}
