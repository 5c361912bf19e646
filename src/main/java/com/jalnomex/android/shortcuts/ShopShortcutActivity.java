/*
 * Opens the shop web page for the current locale, then finishes at once, so the shortcut leaves no
 * screen behind.
 */
package com.jalnomex.android.shortcuts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.android.R;
import com.jalnomex.android.helpers.web.UrlLauncher;
import com.jalnomex.android.utils.LocaleProvider;

import kotlin.text.StringsKt;

public final class ShopShortcutActivity extends AppCompatActivity {

  private final void openShopPage() {
    String locale = LocaleProvider.getLocale();
    String shopUrl = getString(R.string.neato_web_site_shop_page_url);
    // Each ":locale" in the URL template is replaced case-sensitively with the locale string, so
    // ".../:locale/shop" with "fr" becomes ".../fr/shop".
    UrlLauncher.INSTANCE.openUrl(StringsKt.replace(shopUrl, ":locale", locale, false));
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    openShopPage();
    finish();
  }
}
