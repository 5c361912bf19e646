package com.jalnomex.android.core.startup;

import android.app.Application;

/**
 * Called first in the application's onCreate. It has nothing to set up: the settings the app keeps
 * across starts (server addresses, the session, the account's country) are read from the
 * preferences where they are used.
 */
public final class ApplicationBootstrap {
    private ApplicationBootstrap() {}

    /**
     * The application is not used, so any value, null included, is accepted.
     */
    public static void init(Application application) {
    }
}
