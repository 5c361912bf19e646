package com.jalnomex.android.app.robot.utils;

/** Robot model names as the screens show them. */
public final class ModelUtils {

    private ModelUtils() {}

    /** The model as the account's robot list names it, or "" when unknown. */
    public static String getModelName(String model) {
        return model != null ? model : "";
    }
}
