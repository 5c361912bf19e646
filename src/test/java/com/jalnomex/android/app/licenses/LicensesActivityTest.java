/*
 * Starts the licences screen and checks that its web view received HTML data instead of a URL. The
 * data must have the utf-8 mime type and contain both the page heading and the Apache licence
 * name.
 */
package com.jalnomex.android.app.licenses;

import android.app.Activity;
import android.webkit.WebView;

import com.jalnomex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void showsTheLicencePageFromTheAssetFile() {
        Activity licenses = host.start(LicensesActivity.class);
        // Reads the last loadData call; if the screen loaded a URL instead, this is null and the
        // next line throws.
        ShadowWebView.LoadData page = shadowOf((WebView) licenses.findViewById(R.id.webview)).getLastLoadData();
        assertEquals("text/html; charset=utf-8", page.mimeType);
        assertTrue(page.data.contains("<h1>Open source licenses</h1>"));
        assertTrue(page.data.contains("Apache License, Version 2.0"));
    }
}
