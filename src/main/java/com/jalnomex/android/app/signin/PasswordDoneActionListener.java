package com.jalnomex.android.app.signin;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key on the password field signs in when both fields are filled. */
final class PasswordDoneActionListener implements TextView.OnEditorActionListener {
    private final SignInActivity activity;

    PasswordDoneActionListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // updateSignInButton returns whether both fields allow sign-in. When it returns false, the
        // done key is left to the keyboard.
        if (actionId == EditorInfo.IME_ACTION_DONE && activity.updateSignInButton()) {
            SignInActivity.accessAttemptSignIn(activity);
            return true;
        }
        return false;
    }
}
