/*
 * Displays license text as HTML in a WebView. The text comes from LocalizedFileReader and is
 * loaded with loadData as UTF-8 HTML. Setup all happens in onCreate and runs in order: settings
 * and client on the WebView, then toolbar icon, title and back listener, then content, and finally
 * hideProgress. Views come through the getCachedView map, so the repeated lookups of the toolbar
 * and WebView after the first one come from the cache.
 */
package com.jalnomex.android.app.licenses;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.utils.LocalizedFileReader;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

public final class LicensesActivity extends BaseActivity {

    private WebViewClient webViewClient;
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_licenses);
        WebView webView = (WebView) getCachedView(ViewIds.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The client is kept in a field and attached to the WebView before any content loads.
        webViewClient = new LicensesWebViewClient(this);
        ((WebView) getCachedView(ViewIds.webview)).setWebViewClient(webViewClient);
        ((NeatoToolbar) getCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        NeatoToolbar neatoToolbar = (NeatoToolbar) getCachedView(ViewIds.toolbar);
        String title = getApplicationContext().getString(R.string.licenses);
        neatoToolbar.setTitle(title);
        ((NeatoToolbar) getCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.licenses);
        ((NeatoToolbar) getCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        // Both names passed to readFile come from the same string resource, so the reader receives
        // one name in both positions.
        String countrySpecificFile = getApplicationContext().getString(R.string.licenses_filename);
        WebView contentWebView = (WebView) getCachedView(ViewIds.webview);
        String defaultFile = getApplicationContext().getString(R.string.licenses_filename);
        // The MIME type carries the charset, and the encoding argument is also UTF-8.
        contentWebView.loadData(LocalizedFileReader.INSTANCE.readFile(countrySpecificFile, defaultFile, getApplicationContext()), "text/html; charset=utf-8", "UTF-8");
        hideProgress();
    }

    // Looks a view up once and keeps it for later calls
    public View getCachedView(int id) {
        // Lazy cache from view id to View; a null from findViewById is stored but looked up again
        // on each call.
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
