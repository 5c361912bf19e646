/*
 * Shows the verify-email message under a toolbar whose back button closes the screen, and
 * finishClick closes it as well; views are fetched through a per-activity cache.
 */
package com.jalnomex.android.app.settings.verifyemail;

import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

/**
 * Verify email message is displayed using this activity
 */
public final class VerifyEmailActivity extends BaseActivity {

  /**
   * Takes a View so it fits the signature of a layout onClick handler; the argument is ignored.
   */
  public final void finishClick(View view) {
    this.finish();
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_verify_email);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar toolbar = (NeatoToolbar)this.findCachedView(ViewIds.toolbar);
    String title = this.getString(R.string.title_activity_verify_email);
    toolbar.setTitle(title);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
  }

  /**
   * Created on the first findCachedView call and maps each view id to the view found for it.
   */
  private HashMap viewCache;

  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // Only a miss calls findViewById, so the repeated toolbar lookups in onCreate search the view
    // tree once.
    View view = (View)this.viewCache.get(id);
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

}
