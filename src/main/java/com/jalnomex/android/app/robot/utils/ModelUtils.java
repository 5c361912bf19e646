package com.jalnomex.android.app.robot.utils;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;

/** Robot model names as the screens show them. */
public final class ModelUtils {

    private ModelUtils() {}

    /** The model as the account's robot list names it, or "" when unknown. */
    public static String getModelName(String model) {
        // null gives "", and any other value is returned as it is.
        return model != null ? model : "";
    }

    /** The model's help page, with a ":locale" placeholder; null for a robot without a model. */
    public static String getHelpUrl(String model) {
        // The model only decides null; every model gets the same page.
        return model == null ? null : NeatoApplication.getAppContext().getString(R.string.help_page_url);
    }

    /** The model's release notes page, with a ":locale" placeholder; null for a robot without a model. */
    public static String getUpdateInfoUrl(String model) {
        // ":model" is filled in here; ":locale" is left for the caller.
        return model == null ? null : NeatoApplication.getAppContext().getString(R.string.robot_update_info_url).replace(":model", model);
    }

    /** The app knows every model the account lists; only a robot without a model is unknown. */
    public static boolean isSupportedModel(Robot robot) {
        // An empty model is unsupported here, though the URL methods above still give pages for
        // it.
        return robot.model != null && !robot.model.isEmpty();
    }

    /** Every supported model's server answers for its general info. */
    public static boolean supportsOnlineInfo(Robot robot) {
        // Exactly the supported robots, so the two checks can't differ.
        return isSupportedModel(robot);
    }
}
