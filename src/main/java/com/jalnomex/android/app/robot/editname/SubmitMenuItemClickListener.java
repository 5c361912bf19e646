/*
 * Every toolbar menu item submits the name and always reports the click handled.
 */
package com.jalnomex.android.app.robot.editname;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/** A toolbar action, the screen's only kind, submits the name. */
final class SubmitMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private final RobotEditNameActivity activity;

    SubmitMenuItemClickListener(RobotEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // null stands for no source view; the done key passes its text field instead.
        activity.submitClick(null);
        return true;
    }
}
