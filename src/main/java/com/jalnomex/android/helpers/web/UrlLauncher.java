package com.jalnomex.android.helpers.web;

import android.content.Intent;
import android.net.Uri;

import com.jalnomex.android.NeatoApplication;

/** Opens a web page in the device's browser. */
public final class UrlLauncher {
    public static final UrlLauncher INSTANCE = new UrlLauncher();

    private UrlLauncher() {}

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the URL this throws ActivityNotFoundException, which nothing here
        // catches.
        NeatoApplication.getAppContext().startActivity(intent);
    }
}
