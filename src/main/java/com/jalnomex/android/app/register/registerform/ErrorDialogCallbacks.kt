package com.jalnomex.android.app.register.registerform

import android.content.DialogInterface

/** OK on the form's error dialog just closes it. */
object ErrorDialogCallbacks : DialogInterface.OnClickListener {
    /**
     * One shared object that keeps no state, so any dialog can use it.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
