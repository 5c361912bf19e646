/*
 * Settings screen that inflates its layout and sets up the shared toolbar with a back icon, an
 * accessibility description, a title and a navigation click listener. Views are looked up through
 * a per-activity id cache, so the repeated toolbar lookups in onCreate call findViewById only
 * once.
 */
package com.jalnomex.android.app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

/**
 * The settings view class
 */
public final class SettingsActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar neatoToolbar = (NeatoToolbar) findCachedViewById(ViewIds.toolbar);
    neatoToolbar.setTitle(getString(R.string.title_activity_settings));
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new SettingsNavigationClickListener(this));
  }

  private HashMap viewCache;

  /**
   * A null lookup result is cached but reads back as a miss, so a missing view is searched for
   * again on each call.
   */
  public View findCachedViewById(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View cachedView = (View) viewCache.get(viewId);
    if (cachedView == null) {
      View found = findViewById(viewId);
      viewCache.put(viewId, found);
      return found;
    } else {
      return cachedView;
    }
  }
}
