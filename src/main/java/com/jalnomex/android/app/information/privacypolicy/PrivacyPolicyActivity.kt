/*
 * Shows the privacy policy page for the current language in a WebView under a toolbar with a back
 * icon. onCreate inflates the layout it shares with the terms-of-service screen, enables
 * JavaScript, puts the language into the URL template, starts the load, shows progress and then
 * installs a client built with this activity. onKeyDown lets the back key walk the WebView history
 * first, and passes it to the default handling only when there is no earlier page.
 */
package com.jalnomex.android.app.information.privacypolicy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalnomex.android.R
import com.jalnomex.android.annotations.TrackedScreen
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.utils.LocaleProvider
import com.jalnomex.android.views.NeatoToolbar

@TrackedScreen
class PrivacyPolicyActivity : BaseActivity() {

    /**
     * Assigned in onCreate; onKeyDown depends on that through its !! dereference.
     */
    private var webView: WebView? = null
    private var webViewClient: WebViewClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_of_service)

        // Initialization of the WebView
        webView = findViewById<View>(R.id.webview) as WebView
        val webSettings: WebSettings = webView!!.settings
        webSettings.javaScriptEnabled = true

        // Defining the activity language
        val activityLanguage: String = LocaleProvider.getLanguage()
        // Load the provided url
        val neatoWebSitePrivacyPolicyPageUrl =
                getString(R.string.neato_web_site_privacy_policy_page_url).replace(":locale", activityLanguage)
        // replace changes every ':locale' token, so a template ending in /:locale/privacy with
        // language de loads /de/privacy. A template without the token is loaded as it is.
        webView!!.loadUrl(neatoWebSitePrivacyPolicyPageUrl)
        showProgress()
        // The client is set after loadUrl and showProgress, so this client receives the page
        // callbacks for that load.
        webViewClient = PrivacyPolicyWebViewClient(this)
        webView!!.webViewClient = webViewClient!!


        // Initialization of the NeatoToolbar
        val neatoToolbar = findViewById<View>(R.id.toolbar) as NeatoToolbar

        neatoToolbar.setNavigationIcon(R.drawable.back)
        neatoToolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button)
        val activityTitle = getString(R.string.title_activity_privacy_policy)
        neatoToolbar.setTitle(activityTitle)
        neatoToolbar.setNavigationOnClickListener(BackClickListener(this))
    }

    /**
     * Returning true consumes the key. After one followed link, the first back press returns to
     * the policy page, and the second, with no history left, reaches super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Manages the back button for the WebView navigation
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * Builds the intent but does not start it. The message/rfc822 type narrows the chooser to apps
     * that handle email messages, and the single address goes in as a one-element array.
     */
    fun createEmailIntent(context: Context, address: String, subject: String, body: String, cc: String): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_CC, cc)
        intent.type = "message/rfc822"
        return intent
    }
}
