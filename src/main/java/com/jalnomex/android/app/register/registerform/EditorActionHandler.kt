package com.jalnomex.android.app.register.registerform

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** The keyboard's done key on the last password field submits the form. */
class EditorActionHandler(private val activity: RegisterActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every other action, such as next, to the keyboard's default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        activity.registerSubmit(v)
        return true
    }
}
