/*
 * A ViewPager whose swiping can be turned off through setPagingEnabled; paging is enabled by
 * default.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NeatoViewPager extends ViewPager {

    private boolean enabledView = true;

    public NeatoViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setPagingEnabled(boolean enabledView) {
        this.enabledView = enabledView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When paging is disabled, false is returned without calling super, so the pager neither
        // intercepts nor handles touches and swipes go to child views.
        return this.enabledView && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.enabledView && super.onTouchEvent(motionEvent);
    }
}
