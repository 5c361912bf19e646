package com.jalnomex.android.app.robot.model;

/**
 * A field of CleaningParams, which parcels it by name. No line of the app names a constant yet;
 * constants come with the code that first names one.
 */
public enum NavigationMode {
}
