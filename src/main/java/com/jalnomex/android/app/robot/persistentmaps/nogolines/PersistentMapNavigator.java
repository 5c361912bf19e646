package com.jalnomex.android.app.robot.persistentmaps.nogolines;

import android.app.Activity;

import com.jalnomex.android.app.robot.persistentmaps.FloorPlanNavigator;

/** Where the no-go lines screen leads (see FloorPlanNavigator). */
public final class PersistentMapNavigator extends FloorPlanNavigator {
    /**
     * Only the constructor: every place this screen leads to comes from FloorPlanNavigator.
     */
    public PersistentMapNavigator(Activity activity) {
        super(activity);
    }
}
