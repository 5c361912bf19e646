package com.jalnomex.android.app.robot.preferences

import android.content.DialogInterface

/** Closes the remove-robot question, keeping the robot. */
object CancelClickListener : DialogInterface.OnClickListener {
    /**
     * Only dismisses the dialog; nothing about the robot changes.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
