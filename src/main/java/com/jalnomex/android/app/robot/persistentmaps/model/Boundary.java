package com.jalnomex.android.app.robot.persistentmaps.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A zone or no-go line of a floor plan: its id, name, colour ("#RRGGBB") and its state in the
 * cleaning under way. A no-go line is a "polyline" of two points, a zone a closed "polygon" of four;
 * a zone's seed point lies in the room it covers, and a zone too small to clean is not active.
 * The servers' form: {"id", "type", "name", "color", "vertices": [[x, y], ...],
 * "relevancePoint": [x, y]}.
 */
public class Boundary implements Serializable {
    private String id;
    private String name;
    private String color;
    /**
     * Not in the JSON form, so a toJson/fromJson round trip resets it to NONE.
     */
    private BoundaryState state = BoundaryState.NONE;
    /**
     * A no-go line unless the JSON "type" says otherwise.
     */
    private String type = "polyline";
    private List<MapPoint> points;
    private MapPoint seedPoint;
    /**
     * True unless the JSON has "enabled": false.
     */
    private boolean active = true;
    private boolean closed;
    /**
     * Not in the JSON form either: a copy made through JSON comes back unselected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public BoundaryState getState() {
        return state;
    }

    public void setState(BoundaryState state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<MapPoint> getPoints() {
        return points;
    }

    public void setPoints(List<MapPoint> points) {
        this.points = points;
    }

    public void setSeedPoint(MapPoint seedPoint) {
        this.seedPoint = seedPoint;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** A zone the user had picked before (the zone picker shows it picked). */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static Boundary fromJson(JSONObject json) throws JSONException {
        Boundary boundary = new Boundary();
        // A missing id or name stays null; JSONObject.put with a null value removes the key, so
        // toJson then leaves out a null id, type or color.
        boundary.id = json.optString("id", null);
        boundary.type = json.optString("type", "polyline");
        boundary.name = json.optString("name", null);
        boundary.color = json.optString("color", "#000000");
        boundary.active = json.optBoolean("enabled", true);
        // Derived, not stored: only a "polygon" is closed.
        boundary.closed = "polygon".equals(boundary.type);
        boundary.points = new ArrayList<>();
        JSONArray vertices = json.optJSONArray("vertices");
        // Each vertex must be an [x, y] array, or getJSONArray throws.
        for (int i = 0; vertices != null && i < vertices.length(); i++) {
            boundary.points.add(point(vertices.getJSONArray(i)));
        }
        JSONArray seed = json.optJSONArray("relevancePoint");
        if (seed != null) {
            boundary.seedPoint = point(seed);
        }
        return boundary;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("id", id).put("type", type).put("color", color)
                .put("enabled", active);
        if (name != null) {
            json.put("name", name);
        }
        JSONArray vertices = new JSONArray();
        for (int i = 0; points != null && i < points.size(); i++) {
            // Written back as [x, y] pairs in list order, the form fromJson reads.
            vertices.put(new JSONArray().put(points.get(i).x).put(points.get(i).y));
        }
        json.put("vertices", vertices);
        if (seedPoint != null) {
            // Written only when one was read or set, so a boundary without one stays without.
            json.put("relevancePoint", new JSONArray().put(seedPoint.x).put(seedPoint.y));
        }
        return json;
    }

    private static MapPoint point(JSONArray xy) throws JSONException {
        // Narrowed to float: 0.1 is written back as 0.10000000149011612, which is why differ
        // compares points rounded to a thousandth.
        return new MapPoint((float) xy.getDouble(0), (float) xy.getDouble(1));
    }
}
