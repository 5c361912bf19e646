/*
 * Shows the registration agreement screen. It renders the terms text as HTML after filling in
 * color and link-scheme placeholders, sets up a close toolbar, and, when the user agrees, passes
 * their email opt-in choice on to RegisterActivity. The checkbox state is written to
 * preferenceStore in onSaveInstanceState and read back in onCreate only when a saved bundle
 * exists.
 */
package com.jalnomex.android.app.register.agreement

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.annotations.TrackedScreen
import com.jalnomex.android.app.register.registerform.RegisterActivity
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.utils.HtmlHelper
import com.jalnomex.android.utils.TextViewUtils
import com.jalnomex.android.views.NeatoToolbar

@TrackedScreen
class AgreeRegisterActivity : BaseActivity() {
    private fun restoreEmailsCheckBox() {
        val emailsFromNeato = preferenceStore.getBoolean(Companion.EMAILS_KEY, false)
        findViewById<CheckBox>(ViewIds.emailsFromNeatoCheckBox).isChecked = emailsFromNeato
    }

    fun agreeSubmit(view: View) {
        val intent = Intent(applicationContext, RegisterActivity::class.java)
        // The checkbox's current state travels as a boolean extra under the same key that is used
        // in preferences.
        intent.putExtra(Companion.EMAILS_KEY, findViewById<CheckBox>(ViewIds.emailsFromNeatoCheckBox).isChecked)
        // SINGLE_TOP reuses a RegisterActivity already at the top of the stack instead of stacking
        // a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_agree_register)

        // Behaviour of email checkbox
        findViewById<RelativeLayout>(ViewIds.emailCheckContainer).setOnClickListener(EmailCheckClickListener(this))

        // Set up legal statements
        var html = getString(R.string.by_registering_you_agree)
        // Masking with 0xFFFFFF drops the alpha byte so the color formats as six hex digits, e.g.
        // 0xFF1E88E5 becomes '#1E88E5', quoted for use as an HTML attribute value.
        html = html.replace("PLACEHOLDER_COLOR_PRIMARY", "'#" + String.format("%06X", 0xFFFFFF and resources.getColor(R.color.html_highlight_color_primary)) + "'", false)
        html = html.replace("PLACEHOLDER_TERMS_SCHEME", getString(R.string.terms_of_service_scheme), false)
        html = html.replace("PLACEHOLDER_PRIVACY_SCHEME", getString(R.string.privacy_policy_scheme), false)

        val agreeHtmlTextView = findViewById<View>(R.id.agreeHtmlTextView) as TextView
        agreeHtmlTextView.text = HtmlHelper.fromHtml(html)
        TextViewUtils.INSTANCE.stripUnderlines(agreeHtmlTextView)
        // Without this movement method, links in the parsed HTML would render but not respond to
        // taps.
        agreeHtmlTextView.movementMethod = LinkMovementMethod.getInstance()

        // Set up toolbar
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.close)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationContentDescription(R.string.accessibility_back_or_close_button)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setTitle(getString(R.string.title_activity_register))
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigationClickListener(this))

        // Restore stuff, if needed
        if (savedInstanceState != null) {
            // Restores only on recreation, so a fresh launch keeps the layout's default even if an
            // older value sits in preferenceStore.
            restoreEmailsCheckBox()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The value goes to preferenceStore, not outState, so it outlives this bundle.
        preferenceStore.putBoolean(Companion.EMAILS_KEY, findViewById<CheckBox>(ViewIds.emailsFromNeatoCheckBox).isChecked)
    }

    companion object {
        private val EMAILS_KEY = "EMAILS_FROM_NEATO"
    }
}
