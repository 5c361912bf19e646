package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;

/** What the zone picker's map tells: zones picked and let go, and its progress. */
public interface ZonesPickerListener {
    /**
     * Called once for each zone picked; onZoneDeselected is its counterpart for a zone let go.
     */
    void onZoneSelected(Boundary zone);
    void onZoneDeselected(Boundary zone);
    /** The zones are being filled on the raw map (until onZonesUpdateFinished). */
    void onZonesUpdateStarted();
    void onZonesUpdateFinished();
    /** The plan's image is shown. */
    void onMapImageLoaded();
}
