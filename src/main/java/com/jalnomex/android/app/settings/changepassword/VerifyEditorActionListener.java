package com.jalnomex.android.app.settings.changepassword;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key on the repeated password submits the form when it is complete. */
final class VerifyEditorActionListener implements TextView.OnEditorActionListener {
    private final ChangePasswordActivity activity;

    VerifyEditorActionListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The form is sent only when updateSubmitState returns true. Otherwise false lets the
        // keyboard handle the done key as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE && activity.updateSubmitState()) {
            activity.submitClick(view);
            return true;
        }
        return false;
    }
}
