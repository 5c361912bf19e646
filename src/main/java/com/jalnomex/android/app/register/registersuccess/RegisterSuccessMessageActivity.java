/*
 * Shows the screen that follows a successful registration and sets up its toolbar with a back
 * icon, a title and a navigation listener. Pressing back does not simply finish the activity. It
 * leaves through jumpToSignIn, which relaunches BootActivity.
 */
package com.jalnomex.android.app.register.registersuccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.annotations.TrackedScreen;
import com.jalnomex.android.app.boot.BootActivity;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@TrackedScreen
public final class RegisterSuccessMessageActivity extends BaseActivity {

  public static final RegisterSuccessMessageActivity.Companion Companion =
      new RegisterSuccessMessageActivity.Companion(null);
  private HashMap viewCache;

  /**
   * The view argument is never read, which is why onBackPressed can pass null. If a BootActivity
   * already exists in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every activity above it and
   * delivers the intent to it. The companion's video flag is set before startActivity is called.
   */
  public final void jumpToSignIn(View view) {
    Intent intent = new Intent(this.getApplicationContext(), BootActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    BootActivity.Companion.setVideoEnabled(true);
    this.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_register_success);
    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationIcon(R.drawable.back);
    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar toolbar = (NeatoToolbar) this.findCachedViewById(ViewIds.toolbar);
    String title = this.getString(R.string.confirm_your_account);
    Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.confirm_your_account)");
    toolbar.setTitle(title);
    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationOnClickListener(new RegisterSuccessNavigationListener(this));
  }

  @Override
  public void onBackPressed() {
    jumpToSignIn(null);
  }

  /**
   * Creates the cache lazily, then looks up each id once and reuses the stored view. If
   * findViewById returns null, that null is stored, but get still yields null, so the lookup
   * repeats on the next call.
   */
  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
