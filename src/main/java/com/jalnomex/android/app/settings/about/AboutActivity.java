/*
 * About screen with a toolbar and public click handlers, each taking the tapped View, that open
 * social profile pages or the website through the shared UrlLauncher. The social addresses are
 * fixed in code, while the website address is read from a string resource.
 */
package com.jalnomex.android.app.settings.about;

import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.web.UrlLauncher;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AboutActivity extends BaseActivity{
  /**
   * Lazily created map from view id to view, filled by findCachedViewById.
   */
  private HashMap viewCache;
  public static final Companion COMPANION = new Companion(null);

  /**
   * The View argument is ignored; each handler opens its fixed address whichever view was tapped.
   */
  public final void facebookClick(View view) {
    UrlLauncher.INSTANCE.openUrl("https://www.facebook.com/examplecompany");
  }

  public final void instagramClick(View view) {
    UrlLauncher.INSTANCE.openUrl("https://instagram.com/examplecompany/");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_about);
    // The toolbar is looked up once and reused for all the settings below.
    NeatoToolbar neatoToolbar = (NeatoToolbar)this
        .findCachedViewById(ViewIds.toolbar);
    neatoToolbar.setNavigationIcon(R.drawable.back);
    neatoToolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    neatoToolbar.setTitle(this.getString(R.string.title_activity_about));
    neatoToolbar.setNavigationOnClickListener(new AboutNavigationClickListener(this));
  }

  public final void pinterestClick(View view) {
    UrlLauncher.INSTANCE.openUrl("https://www.pinterest.com/examplecompany/");
  }

  public final void twitterClick(View view) {
    UrlLauncher.INSTANCE.openUrl("https://twitter.com/examplecompany");
  }

  public final void visitUsURLClick(View view) {
    UrlLauncher launcher = UrlLauncher.INSTANCE;
    String websiteUrl = this.getString(R.string.neato_website_url);
    launcher.openUrl(websiteUrl);
  }

  public final void youtubeClick(View view) {
    UrlLauncher.INSTANCE.openUrl("https://www.youtube.com/user/examplecompany");
  }

  /**
   * Holds no state or methods; the public constructor takes a marker argument and delegates to the
   * private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * A view not found is stored as null and searched for again on the next call.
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
