package com.jalnomex.android.core.startup;

import android.app.Application;

/** Process-wide set-up run first in the application's onCreate. */
public final class ApplicationBootstrap {
    private ApplicationBootstrap() {}

    public static void init(Application application) {
    }
}
