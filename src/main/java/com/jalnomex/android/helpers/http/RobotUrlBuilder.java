package com.jalnomex.android.helpers.http;

import android.net.Uri;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.managers.servers.ServerUrls;

/**
 * The address a robot takes its commands at: robots/{serial}/messages on its robot server, with
 * the account's country when one is stored (USER_COUNTRY_CODE: stored at sign-in and by a country
 * change, removed at logout), so the server answers for that region.
 */
public final class RobotUrlBuilder {
    private static final String COUNTRY_CODE = "USER_COUNTRY_CODE";

    private RobotUrlBuilder() {}

    /**
     * Storing null removes the stored country, so later URLs carry no country parameter.
     */
    public static void setCountryCode(String code) {
        PreferenceStore.putString(NeatoApplication.getAppContext(), COUNTRY_CODE, code);
    }

    public static String buildUrl(Robot robot) {
        // appendPath encodes each segment, so serial "abc" gives .../robots/abc/messages even with
        // odd characters in it.
        Uri.Builder url = Uri.parse(ServerUrls.INSTANCE.getNucleoUrl(robot)).buildUpon()
                .appendPath("robots").appendPath(robot.serial).appendPath("messages");
        // Read on every build, so a country changed or removed at logout applies to the next
        // request.
        String countryCode = PreferenceStore.getString(NeatoApplication.getAppContext(), COUNTRY_CODE, null);
        if (countryCode != null) {
            url.appendQueryParameter("country", countryCode);
        }
        return url.build().toString();
    }
}
