package com.jalnomex.android.app.schedule.advanced.quiettime;

import com.jalnomex.android.R;

/** Joins the quiet time screen's fragment and its presenter, each talking to the other. */
class QuietTimeBinder {
    void attach(RobotSchedulingAdvancedQuietTimeActivity activity) {
        RobotSchedulingAdvancedQuietTimeFragment fragment = (RobotSchedulingAdvancedQuietTimeFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.schedule_advanced_quiettime_fragment);
        // The fragment must already be in the layout under this id; otherwise the cast gives null
        // and this throws.
        fragment.presenter = new QuietTimePresenterImpl(fragment);
    }
}
