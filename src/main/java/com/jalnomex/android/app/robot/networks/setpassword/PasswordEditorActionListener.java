/*
 * Turns the keyboard's done action on the password field into a call to the activity's submit
 * handler, passing the field as the view.
 */
package com.jalnomex.android.app.robot.networks.setpassword;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key submits the password. */
final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private final RobotAddNetworkPasswordActivity activity;

    PasswordEditorActionListener(RobotAddNetworkPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.submitClick(v);
            // Returning true consumes the done action. Any other action returns false and keeps
            // the keyboard's default handling.
            return true;
        }
        return false;
    }
}
