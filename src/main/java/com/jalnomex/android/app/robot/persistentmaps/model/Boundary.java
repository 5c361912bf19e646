package com.jalnomex.android.app.robot.persistentmaps.model;

import java.io.Serializable;

/**
 * A zone or no-go line of a floor plan: its id, name, colour ("#RRGGBB") and its state in the
 * cleaning under way.
 */
public class Boundary implements Serializable {
    private String id;
    private String name;
    private String color;
    private BoundaryState state = BoundaryState.NONE;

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
}
