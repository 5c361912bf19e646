package com.jalnomex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/** The app's toolbar: a Toolbar whose menu actions can be shown and hidden by id. */
public class NeatoToolbar extends Toolbar {

    public NeatoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showActionIcon(int itemId) {
        setActionVisible(itemId, true);
    }

    public void hideActionIcon(int itemId) {
        setActionVisible(itemId, false);
    }

    /**
     * An id the current menu lacks is ignored, so callers may show or hide an action whether or
     * not the menu holds it.
     */
    private void setActionVisible(int itemId, boolean visible) {
        MenuItem item = getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
