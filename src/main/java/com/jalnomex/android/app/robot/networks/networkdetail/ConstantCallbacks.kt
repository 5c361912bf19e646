package com.jalnomex.android.app.robot.networks.networkdetail

import android.content.DialogInterface

/** A dialog button that only closes its dialog. */
object ConstantCallbacks : DialogInterface.OnClickListener {
    /**
     * Does nothing: an AlertDialog closes itself once a button's listener returns.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
