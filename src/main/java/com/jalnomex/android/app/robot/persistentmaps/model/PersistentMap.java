package com.jalnomex.android.app.robot.persistentmaps.model;

/**
 * A floor plan of a robot. Home only passes it on when the plan changed; its content comes with
 * the floor-plan screens.
 */
public class PersistentMap {
}
