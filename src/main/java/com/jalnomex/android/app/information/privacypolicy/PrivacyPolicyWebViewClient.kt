package com.jalnomex.android.app.information.privacypolicy

import android.webkit.WebView
import android.webkit.WebViewClient

/** Takes the progress away once the page has loaded. */
internal class PrivacyPolicyWebViewClient(private val activity: PrivacyPolicyActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // onPageFinished also fires after a failed load, so the progress goes away then too.
        activity.hideProgress()
    }
}
