package com.jalnomex.android.app.schedule.advanced.addedit;

import com.jalnomex.android.R;
import com.jalnomex.android.app.schedule.advanced.addedit.mvp.RobotSchedulingAddEditPresenterImpl;

/** Joins the add/edit screen's fragment and its presenter, each talking to the other. */
class AddEditDependencyInjector {
    void inject(RobotSchedulingAdvancedAddEditActivity activity) {
        // The fragment must already be in the layout under this id; otherwise findFragmentById
        // gives null and setting the presenter throws.
        RobotSchedulingAdvancedAddEditFragment fragment = (RobotSchedulingAdvancedAddEditFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.schedule_advanced_addedit_fragment);
        fragment.presenter = new RobotSchedulingAddEditPresenterImpl(fragment, activity);
    }
}
