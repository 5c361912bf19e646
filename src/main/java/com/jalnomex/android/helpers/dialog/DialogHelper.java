package com.jalnomex.android.helpers.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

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

    /** A builder of alerts in the app's dialog theme. */
    public static AlertDialog.Builder createBuilder(Activity activity) {
        return new AlertDialog.Builder(activity, R.style.DialogTheme);
    }

    /** Gives a shown alert's buttons the app's accent colour. */
    public static void styleDialog(Context context, Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(context.getResources().getColor(R.color.color_accent));
                }
            }
        }
    }
}
