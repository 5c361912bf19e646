/*
 * One shared, stateless instance closes whichever dialog it is attached to, whatever button was
 * pressed; the private constructor keeps INSTANCE the only one.
 */
package com.jalnomex.android.app.robot.editname;

import android.content.DialogInterface;

/** Closes the too-long dialog. */
final class DismissClickListener implements DialogInterface.OnClickListener {
    static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
