/*
 * Binds FirstTimeFloorPlanActivity's toolbar and dismiss button to views found by id under a
 * source view, checking each view's type, and clears both fields again in unbind.
 */
package com.jalnomex.android.app.robot.floorplanfirsttime;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class FirstTimeFloorPlanActivity_ViewBinding implements Unbinder {
    private FirstTimeFloorPlanActivity target;

    public FirstTimeFloorPlanActivity_ViewBinding(FirstTimeFloorPlanActivity target, View source) {
        this.target = target;

        // The quoted field description is used in the error raised when the id is missing or the
        // view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
        target.dismissFirsTimeButton = Utils.findRequiredViewAsType(source, R.id.dismiss_first_time_button, "field 'dismissFirsTimeButton'", Button.class);
    }

    @Override
    public void unbind() {
        FirstTimeFloorPlanActivity target = this.target;
        // Unbinding is one-shot: the target is nulled first, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.dismissFirsTimeButton = null;
    }
}
