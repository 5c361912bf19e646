package com.jalnomex.android.app.settings.changepassword;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/** The screen's toolbar has no menu of its own, so no item is handled here. */
final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private final ChangePasswordActivity activity;

    MenuItemClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // False tells the toolbar that the click was not consumed, so another handler may still
        // act on it.
        return false;
    }
}
