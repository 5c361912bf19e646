package com.jalnomex.android.app.information.termsofservice

import android.webkit.WebView
import android.webkit.WebViewClient

/** Takes the progress away once the page has loaded. */
internal class TermOfServiceWebViewClient(private val activity: TermOfServiceActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // onPageFinished also fires after a failed load, so the progress goes away then too.
        activity.hideProgress()
    }
}
