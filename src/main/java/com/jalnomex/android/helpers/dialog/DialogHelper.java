package com.jalnomex.android.helpers.dialog;

import android.widget.Toast;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.utils.AppLogger;

/** Dialog and error reporting helpers shared by the screens. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A server call succeeded but brought no data: reported to the log, nothing is shown. */
    public static void reportMissingData() {
        AppLogger.warn("DialogHelper", "The server answered without the expected data");
    }

    /** A request failed: the generic error, shown over whatever screen is up. */
    public static void showErrorDialog() {
        Toast.makeText(NeatoApplication.getAppContext(), R.string.generic_server_error_message, Toast.LENGTH_LONG).show();
    }
}
