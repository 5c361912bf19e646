package com.jalnomex.android.app.robot.persistentmaps.zones;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.zones.view.ZonesImageView;

/** What the zones map tells about its lines and zones; the boundaries given are copies. */
public interface PersistentMapListener {
    /** A zone was drawn or a no-go line added. */
    void onBoundaryAdded(Boundary boundary);
    /** A zone or line as it is now, after a fill, a resize or a move. */
    void onBoundaryChanged(Boundary boundary);
    /** The selected no-go line was let go. */
    void onBoundaryRemoved(Boundary boundary);
    /**
     * A no-go line was picked on the map.
     */
    void onNoGoLineSelected(Boundary boundary);
    void onZoneRenamed(Boundary zone);
    /**
     * The map went into another state; ZonesMapPresenterImpl keeps the last one for its no-map
     * view.
     */
    void onViewStateChanged(ZonesImageView.ViewState viewState);
    /** The plan's image is shown. */
    void onMapLoaded();
    /** A zone was taken off the map. */
    void onZoneRemoved(Boundary zone);
    /** The map was pressed where nothing can be done: the plan's options are offered. */
    void onNoOpAlt();

    /** Zones are being filled on the raw map (until endUpdate). */
    default void beginUpdate() {
    }

    /**
     * Closes the fill begun with beginUpdate.
     */
    default void endUpdate() {
    }

    /** A second finger cancelled the no-go line being drawn. */
    default void onNoGoDrawCancelled() {
    }

    /**
     * A no-go line starts to be dragged. Like the other default calls, it may be left out.
     */
    default void onNoGoDragStart(Boundary boundary) {
    }
}
