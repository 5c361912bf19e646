package com.jalnomex.android.app.licenses;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Takes the progress away once the page is shown. */
final class LicensesWebViewClient extends WebViewClient {
    private final LicensesActivity activity;

    LicensesWebViewClient(LicensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // onPageFinished also fires after a failed load, so the progress goes away then too.
        activity.hideProgress();
    }
}
