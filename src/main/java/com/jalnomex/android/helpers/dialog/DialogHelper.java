package com.jalnomex.android.helpers.dialog;

import com.jalnomex.android.utils.AppLogger;

/** Dialog and error reporting helpers shared by the screens. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A server call succeeded but brought no data: reported to the log, nothing is shown. */
    public static void reportMissingData() {
        AppLogger.warn("DialogHelper", "The server answered without the expected data");
    }
}
