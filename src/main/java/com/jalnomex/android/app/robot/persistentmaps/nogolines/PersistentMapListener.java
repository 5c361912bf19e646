package com.jalnomex.android.app.robot.persistentmaps.nogolines;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;

/** What the no-go lines map tells about the lines drawn on it; the boundaries given are copies. */
public interface PersistentMapListener {
    /** A line was drawn. */
    void onBoundaryAdded(Boundary boundary);
    /** A point of the line is being dragged. */
    void onBoundaryDragStarted(Boundary boundary);
    /** The drag ended: the line as it is now. */
    void onBoundaryEdited(Boundary boundary);
    /**
     * The line the user picked; editing this copy leaves the drawn line as it is.
     */
    void onBoundarySelected(Boundary boundary);
    /**
     * The picked line lost its selection.
     */
    void onBoundaryDeselected(Boundary boundary);
    /** A second finger cancelled the line being drawn. */
    void onMultiTouch();
}
