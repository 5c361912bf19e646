package com.jalnomex.android.helpers.http;

import android.net.Uri;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.managers.servers.ServerUrls;

/**
 * The address a robot takes its commands at: robots/{serial}/messages on its robot server, with
 * the account's country when one was set, so the server answers for that region.
 */
public final class RobotUrlBuilder {
    private static String countryCode;

    private RobotUrlBuilder() {}

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    public static String buildUrl(Robot robot) {
        Uri.Builder url = Uri.parse(ServerUrls.INSTANCE.getNucleoUrl(robot)).buildUpon()
                .appendPath("robots").appendPath(robot.serial).appendPath("messages");
        if (countryCode != null) {
            url.appendQueryParameter("country", countryCode);
        }
        return url.build().toString();
    }
}
