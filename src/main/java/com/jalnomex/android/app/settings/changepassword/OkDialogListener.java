package com.jalnomex.android.app.settings.changepassword;

import android.content.DialogInterface;

/** The OK button of the screen's dialogs: closes the dialog. */
final class OkDialogListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance serves every dialog, since it holds no state.
     */
    static final OkDialogListener INSTANCE = new OkDialogListener();

    private OkDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
