package com.jalnomex.android.utils;

import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;

/** Distances between the points of a floor plan. */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    public static float distance(MapPoint a, MapPoint b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The distance of p from the line through a and b (from a itself when a and b are one point). */
    public static float distanceFromLine(MapPoint a, MapPoint b, MapPoint p) {
        float length = distance(a, b);
        // Points a and b in the same place give no line, and dividing by a length of 0 would give
        // NaN or infinity.
        if (length == 0) {
            return distance(a, p);
        }
        // The cross product is twice the triangle's area, and dividing it by the base gives the
        // height: a=(0,0), b=(4,0), p=(1,3) gives 12/4 = 3.
        return Math.abs((b.x - a.x) * (a.y - p.y) - (a.x - p.x) * (b.y - a.y)) / length;
    }
}
