/*
 * After every edit of the name field, resets its text and hint colors to the activity's defaults,
 * clearing warning coloring left by an earlier rejected name.
 */
package com.jalnomex.android.app.robot.editname;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.ViewIds;

/** Typing again takes the name field out of the too-long warning colors. */
final class NameTextWatcher implements TextWatcher {
    private final RobotEditNameActivity activity;

    NameTextWatcher(RobotEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Looks the field up through the activity's view cache on each edit instead of holding it.
        AppCompatEditText field = (AppCompatEditText) activity.findCachedViewById(ViewIds.nameField);
        field.setTextColor(activity.getDefaultTextColor());
        field.setHintTextColor(activity.getHintTextColor());
    }
}
