package com.jalnomex.android.helpers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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

    /** The dialogs styled here, so that dismissAll can close those still showing. */
    private static final List<WeakReference<Dialog>> styledDialogs = new ArrayList<>();

    /** A builder of the app's dialogs, in the app's dialog theme. */
    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.DialogTheme);
    }

    /** Gives a shown dialog's buttons the app's accent color. */
    public static void applyStyle(Context context, Dialog dialog) {
        styledDialogs.add(new WeakReference<>(dialog));
        if (dialog instanceof AlertDialog) {
            int color = ContextCompat.getColor(context, R.color.color_accent_secondary);
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                if (((AlertDialog) dialog).getButton(which) != null) {
                    ((AlertDialog) dialog).getButton(which).setTextColor(color);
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
        styledDialogs.clear();
    }
}
