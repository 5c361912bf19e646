package com.jalnomex.android.app.robot.persistentmaps.nogolines;

/** The model type of the no-go lines screen's base fragment: the presenter keeps the plans itself. */
public interface PersistentMapModel {
}
