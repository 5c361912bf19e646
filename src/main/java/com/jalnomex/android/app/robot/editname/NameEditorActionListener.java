/*
 * Turns the keyboard's done action into the same submit the toolbar action uses, passing the text
 * field as the source view.
 */
package com.jalnomex.android.app.robot.editname;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key submits the name. */
final class NameEditorActionListener implements TextView.OnEditorActionListener {
    private final RobotEditNameActivity activity;

    NameEditorActionListener(RobotEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.submitClick(v);
            return true;
        }
        // Other actions return false so the keyboard handles them as usual.
        return false;
    }
}
