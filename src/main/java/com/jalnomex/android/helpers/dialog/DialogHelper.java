package com.jalnomex.android.helpers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Dialog and error reporting helpers shared by the screens. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A server call succeeded but brought no data: reported to the log, nothing is shown. */
    public static void reportMissingData() {
        AppLogger.warn("DialogHelper", "The server answered without the expected data");
    }

    /** For callers that reach the static helpers through the object, as Kotlin objects are reached. */
    public static final DialogHelper INSTANCE = new DialogHelper();

    /** A request failed: the generic error, shown over whatever screen is up. */
    public static void showErrorDialog() {
        // A toast on the application context shows without an activity; the text is always the
        // generic message.
        Toast.makeText(NeatoApplication.getAppContext(), R.string.generic_server_error_message, Toast.LENGTH_LONG).show();
    }

    /** A dialog builder in the app's dialog theme. */
    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.DialogTheme);
    }

    /** The dialogs styled here, so that dismissAll can close those still showing. */
    private static final List<WeakReference<Dialog>> styledDialogs = new ArrayList<>();

    /** Gives a shown dialog's buttons the app's primary color. */
    public static void styleDialog(Context context, Dialog dialog) {
        // Added before styling, and even when the dialog is not an AlertDialog, so dismissAll
        // reaches every dialog passed here. Weak references let dialogs be collected while still
        // in the list.
        styledDialogs.add(new WeakReference<>(dialog));
        if (dialog instanceof AlertDialog) {
            int color = ContextCompat.getColor(context, R.color.color_primary);
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                // getButton gives null for a button the dialog lacks, and for every button before
                // the dialog is shown.
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
    }

    /** Closes every styled dialog that is still showing. */
    public static void dismissAll() {
        for (WeakReference<Dialog> reference : styledDialogs) {
            Dialog dialog = reference.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared references leave the list only here; until then it grows with every styleDialog
        // call.
        styledDialogs.clear();
    }
}
