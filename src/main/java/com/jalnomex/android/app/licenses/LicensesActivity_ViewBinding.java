/*
 * Binds the licenses activity's toolbar and web view from a root view and releases them in unbind.
 * Because the first unbind nulls the stored target, calling it a second time throws
 * IllegalStateException.
 */
package com.jalnomex.android.app.licenses;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class LicensesActivity_ViewBinding implements Unbinder {
  private LicensesActivity target;

  public LicensesActivity_ViewBinding(LicensesActivity target, View source) {
    this.target = target;

    // Both ids are required, so a missing or mistyped view fails the binding at once.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    LicensesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webview = null;
  }
}
