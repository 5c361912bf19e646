package com.jalnomex.android.app.forgotpassword;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.jalnomex.android.R;

/** The check shown once the reset mail is on its way closes the screen. */
final class ToolbarMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private final ForgotPasswordActivity activity;

    ToolbarMenuItemClickListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Other items return false, which leaves them to any other handling.
        if (item.getItemId() == R.id.action_check) {
            activity.finish();
            return true;
        }
        return false;
    }
}
