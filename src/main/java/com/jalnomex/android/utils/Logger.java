package com.jalnomex.android.utils;

/** The name older screens use for the app's log. */
public final class Logger extends AppLogger {
    /**
     * Private: Logger is used only through its inherited static methods.
     */
    private Logger() {}
}
