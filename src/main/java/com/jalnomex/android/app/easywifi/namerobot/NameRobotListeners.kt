/*
 * Listeners the robot-naming screen attaches to its views. The class listeners each hold the
 * activity and call back into it: they finish the screen, restore the name field's color while
 * typing, and submit on the keyboard action. The too-long-name dialog listener is a stateless
 * object that only dismisses.
 */
package com.jalnomex.android.app.easywifi.namerobot

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.ViewIds

/** The name screen's back arrow, name field and too-long dialog. */
class NavigationClickListener(private val activity: EasyWifiNameRobotActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.finish()
}

/** Typing again takes the name out of the too-long color. */
class NameTextWatcher(private val activity: EasyWifiNameRobotActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Runs after every edit, deletions included, so any change clears the too-long color; the cast
     * expects the cached view to be an AppCompatEditText.
     */
    override fun afterTextChanged(s: Editable?) {
        (activity.findCachedViewById(ViewIds.robot_name_field) as AppCompatEditText).setTextColor(activity.defaultTextColor)
    }
}

/** Done on the keyboard submits the name. */
class EditorActionListener(private val activity: EasyWifiNameRobotActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Takes both the IME done action and an Enter key event; event is null for plain IME
        // actions, hence the safe call. Returning true consumes the action, while other actions
        // keep default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.nextSubmit(v)
            return true
        }
        return false
    }
}

object TooLongNameDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
