package com.jalnomex.android.app.robot.persistentmaps.model;

import java.io.Serializable;

/** A point of a floor plan, each coordinate a fraction (0..1) of the plan's width or height. */
public class MapPoint implements Serializable {
    /**
     * Neither coordinate is checked to lie in 0..1; the fields are mutable, so a shared point
     * changes for every holder.
     */
    public float x;
    public float y;

    public MapPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
