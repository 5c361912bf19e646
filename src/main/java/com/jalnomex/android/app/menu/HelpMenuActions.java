package com.jalnomex.android.app.menu;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.helpers.web.UrlLauncher;

/** What the help entries (side menu cell, launcher shortcut) do. */
public final class HelpMenuActions {
    public static final HelpMenuActions INSTANCE = new HelpMenuActions();

    private HelpMenuActions() {}

    /** Opens the help page in the browser. */
    public static void openHelp() {
        // The address comes from resources, so each locale can carry its own help page.
        UrlLauncher.openUrl(NeatoApplication.getAppContext().getString(R.string.help_page_url));
    }
}
