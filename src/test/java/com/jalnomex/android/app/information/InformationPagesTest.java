/*
 * Opens the terms and privacy pages the way a tapped link would. Each link is a view intent built
 * from a scheme string, resolved through the package manager, then started. The class runs under
 * the fr-rFR configuration, so each page URL must have its ":locale" placeholder replaced by "fr".
 * The terms test also checks that back steps through the web view's history before finishing. The
 * history is filled by hand on the shadow web view.
 */
package com.jalnomex.android.app.information;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.information.privacypolicy.PrivacyPolicyActivity;
import com.jalnomex.android.app.information.termsofservice.TermOfServiceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms and privacy pages, opened as the agree screen's links open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class InformationPagesTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void termsLinkShowsThePageInTheDeviceLanguageAndBackWalksItsHistory() {
        Activity terms = openLink(R.string.terms_of_service_scheme, TermOfServiceActivity.class);
        ShadowWebView web = shadowOf((WebView) terms.findViewById(R.id.webview));
        // The expected URL is the string resource with ":locale" replaced by "fr", matching the
        // fr-rFR qualifier.
        String url = terms.getString(R.string.neato_web_site_terms_of_services_page_url).replace(":locale", "fr");
        assertEquals(url, web.getLastLoadedUrl());

        // The page loads, then the user follows a link in it.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "#section-2");
        pressBack(terms);
        // The first back goes back once in the web view instead of closing the screen.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(terms.isFinishing());
        // With no earlier page left, this back finishes the screen.
        pressBack(terms);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePageInTheDeviceLanguage() {
        Activity privacy = openLink(R.string.privacy_policy_scheme, PrivacyPolicyActivity.class);
        assertEquals(privacy.getString(R.string.neato_web_site_privacy_policy_page_url).replace(":locale", "fr"),
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        pressBack(privacy);
        assertTrue(privacy.isFinishing());
    }

    /** Resolves the link's URL as the system does when the link is tapped, and starts what it finds. */
    private Activity openLink(int scheme, Class<? extends Activity> expected) {
        // The URL is only the scheme followed by "://", so the scheme alone decides which activity
        // handles it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppHost.context().getString(scheme) + "://"));
        ResolveInfo target = AppHost.context().getPackageManager().resolveActivity(link, 0);
        // The resolved activity must be the expected class, which proves the manifest maps the
        // scheme to that screen.
        assertEquals(expected.getName(), target.activityInfo.name);
        // The resolved package and class are set on the intent, so the started screen is the one
        // the system chose.
        return host.start(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up events are sent, because an Activity handles back when the key
        // comes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }
}
