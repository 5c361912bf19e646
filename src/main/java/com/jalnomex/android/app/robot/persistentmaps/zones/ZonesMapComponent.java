package com.jalnomex.android.app.robot.persistentmaps.zones;

/** The third type of ZonesMapFragment's base fragment: the navigator comes through the presenter. */
public interface ZonesMapComponent {
}
