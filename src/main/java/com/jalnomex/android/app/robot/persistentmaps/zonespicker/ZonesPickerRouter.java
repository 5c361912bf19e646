package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import android.app.Activity;

import com.jalnomex.android.app.robot.persistentmaps.FloorPlanNavigator;

/**
 * The zone picker's host: its arguments are "ROBOT", "MAP" (the plan to show first),
 * "SCHEDULE_ZONE_IDS" (the zones picked before) and "IS_SCHEDULING_SELECTION".
 */
public final class ZonesPickerRouter extends FloorPlanNavigator {
    /**
     * The presenter takes its screen, robot and arguments from this router.
     */
    public ZonesPickerRouter(Activity activity) {
        super(activity);
    }
}
