/*
 * Shows a screen with a toolbar whose close icon hands off to CloseClickListener, plus an action
 * that opens the system date settings. goToDateTimeSystemSettings launches the settings screen
 * with request code 0 and then finishes this activity. The activity is marked @TrackedScreen, and
 * its views come through the getCachedView map.
 */
package com.jalnomex.android.app.invalidclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.annotations.TrackedScreen;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TrackedScreen
public final class InvalidClockActivity extends BaseActivity {

    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    public final void goToDateTimeSystemSettings(View view) {
        // This action string is the standard Android intent action for the date and time settings
        // screen.
        startActivityForResult(new Intent("android.settings.DATE_SETTINGS"), 0);
        // Finishing right after the launch means this screen is gone when the user comes back from
        // settings.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invalid_clock);
        NeatoToolbar neatoToolbar = (NeatoToolbar) getCachedView(ViewIds.toolbar);
        neatoToolbar.setNavigationIcon(R.drawable.close);
        neatoToolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        String title = getString(R.string.app_name);
        neatoToolbar.setTitle(title);
        neatoToolbar.setNavigationOnClickListener(new CloseClickListener(this));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Looks a view up once and keeps it for later calls
    public View getCachedView(int id) {
        // Same lazy view cache as the other activities; a null from findViewById is stored but
        // looked up again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }
}
