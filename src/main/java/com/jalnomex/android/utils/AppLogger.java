/*
 * Writes tagged messages to Android's log at info, debug, warning or error priority, under several
 * names for the same few calls: d goes to debug, log and info both log at info priority, and e,
 * logError and logException all pass through the three-argument error. No method keeps state, so
 * calling through INSTANCE, Companion or the class gives the same output.
 */
package com.jalnomex.android.utils;

import android.util.Log;

/**
 * The app's log. Callers reach the same static methods directly, through INSTANCE or through
 * Companion.
 */
public class AppLogger {
    public static final AppLogger INSTANCE = new AppLogger();
    /**
     * The same object as INSTANCE under a second name, not a second logger.
     */
    public static final AppLogger Companion = INSTANCE;

    /**
     * Protected, not private, so that Logger can extend the class.
     */
    protected AppLogger() {}

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
