package com.jalnomex.android.app.robot.persistentmaps.zones;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.jalnomex.android.app.robot.floorplan.zones.rename.ZoneRenameActivity;
import com.jalnomex.android.app.robot.persistentmaps.FloorPlanNavigator;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;

/** Where the zones screen leads: besides FloorPlanNavigator's, the zone rename screen. */
public final class ZonesMapNavigator extends FloorPlanNavigator {
    public ZonesMapNavigator(Activity activity) {
        super(activity);
    }

    /** The rename screen hands the name back through the preferences ZONE_RENAME_ID and ZONE_RENAME_NAME. */
    public void openZoneRename(Boundary zone) {
        // The keys must match what ZoneRenameActivity reads. Color.parseColor throws
        // IllegalArgumentException on a colour string it cannot parse.
        activity.startActivity(new Intent(activity, ZoneRenameActivity.class)
                .putExtra("NAME", zone.getName())
                .putExtra("ID", zone.getId())
                .putExtra("COLOR", Color.parseColor(zone.getColor())));
    }
}
