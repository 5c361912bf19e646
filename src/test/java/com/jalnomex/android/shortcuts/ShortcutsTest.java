/*
 * Checks that each launcher shortcut starts an activity that opens a web page with ACTION_VIEW and
 * then finishes itself. shortcutIntent reads the shortcut's intent from R.xml.shortcuts,
 * host.start runs the activity it names, and host.nextStarted returns the intent that activity
 * asked to start.
 */
package com.jalnomex.android.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import com.jalnomex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher's app shortcuts, started with the intents the app declares for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ShortcutsTest {
    /**
     * getAttributeValue matches attributes by namespace and name, so the android: attributes are
     * only found under this namespace URI.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void helpShortcutOpensTheHelpPageAndFinishes() throws Exception {
        Activity help = host.start(shortcutIntent("help"));
        Intent page = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(help.getString(R.string.help_page_url), page.getDataString());
        assertTrue(help.isFinishing());
    }

    @Test
    public void shopShortcutOpensTheShopPageInTheDeviceLocaleAndFinishes() throws Exception {
        Activity shop = host.start(shortcutIntent("shop"));
        Intent page = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Under the de-rDE qualifier the device locale is German in Germany, so every ":locale" in
        // the URL template is expected to read "de_DE".
        assertEquals(shop.getString(R.string.neato_web_site_shop_page_url).replace(":locale", "de_DE"), page.getDataString());
        assertTrue(shop.isFinishing());
    }

    /** The intent of the shortcut with this id in the shortcuts file the launcher activity names. */
    private static Intent shortcutIntent(String id) throws Exception {
        XmlResourceParser xml = AppHost.context().getResources().getXml(R.xml.shortcuts);
        // Holds the id of the latest shortcut tag opened, so each intent tag counts for the
        // shortcut above it. An intent that comes before any shortcut sees null and never matches.
        String current = null;
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (xml.getName().equals("shortcut")) {
                current = xml.getAttributeValue(ANDROID, "shortcutId");
            } else if (xml.getName().equals("intent") && id.equals(current)) {
                // Only the first intent under the matching shortcut is used. Setting the class
                // makes the intent explicit, which host.start needs to load the activity class.
                return new Intent(xml.getAttributeValue(ANDROID, "action")).setClassName(
                        xml.getAttributeValue(ANDROID, "targetPackage"), xml.getAttributeValue(ANDROID, "targetClass"));
            }
        }
        throw new AssertionError("no shortcut " + id);
    }
}
