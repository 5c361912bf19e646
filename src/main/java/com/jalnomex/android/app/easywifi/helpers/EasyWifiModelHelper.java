/*
 * Maps a model key to the text shown on its card, reading strings through the application context.
 * Only "d3d5_connected" gets its own title and a subtitle.
 */
package com.jalnomex.android.app.easywifi.helpers;

import android.view.View;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;

/** The texts of a model card on the model choice, by the key in robot_supported_models. */
public final class EasyWifiModelHelper {

    private EasyWifiModelHelper() {}

    public static String getModelTitle(String model) {
        return text("d3d5_connected".equals(model) ? R.string.easywifi_model_d3d5_connected_title : R.string.easywifi_model_connected_title);
    }

    public static String getModelSubtitle(String model) {
        return "d3d5_connected".equals(model) ? text(R.string.easywifi_model_d3d5_connected_subtitle) : "";
    }

    public static int getSubtitleVisibility(String model) {
        // The visibility comes from the subtitle itself: any other key, null included, gives an
        // empty subtitle and so GONE.
        return getModelSubtitle(model).isEmpty() ? View.GONE : View.VISIBLE;
    }

    private static String text(int id) {
        return NeatoApplication.getAppContext().getString(id);
    }
}
