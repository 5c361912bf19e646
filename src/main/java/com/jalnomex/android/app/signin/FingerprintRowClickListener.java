package com.jalnomex.android.app.signin;

import android.view.View;
import android.widget.CheckBox;

import com.jalnomex.android.ViewIds;

/** A tap anywhere on the fingerprint row toggles its check box. */
final class FingerprintRowClickListener implements View.OnClickListener {
    private final SignInActivity activity;

    FingerprintRowClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CheckBox box = (CheckBox) activity.findCachedView(ViewIds.fingerPrintCheckBox);
        // The box's current state is read on each tap, so taps on the row and on the box never get
        // out of step.
        box.setChecked(!box.isChecked());
    }
}
