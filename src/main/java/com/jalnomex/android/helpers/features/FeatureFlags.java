package com.jalnomex.android.helpers.features;

import android.content.Context;

/** Features switched on or off per build, each by a bool resource. */
public final class FeatureFlags {

    private FeatureFlags() {}

    /**
     * The flag is a bool resource id; any other id throws.
     */
    public static boolean isEnabled(Context context, int flag) {
        return context.getResources().getBoolean(flag);
    }
}
