package com.jalnomex.android.app.register.agreement

import android.view.View
import android.widget.CheckBox
import com.jalnomex.android.ViewIds

/** A tap anywhere on the marketing-emails row toggles its check box. */
class EmailCheckClickListener(private val activity: AgreeRegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The box is looked up on each tap rather than kept, so the listener holds only the
        // activity.
        val box = activity.findViewById<CheckBox>(ViewIds.emailsFromNeatoCheckBox)
        box.isChecked = !box.isChecked
    }
}
