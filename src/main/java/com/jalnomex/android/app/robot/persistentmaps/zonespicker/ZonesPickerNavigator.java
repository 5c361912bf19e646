package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

/** The third type of the picker's base fragment: its routes come through the presenter's router. */
public interface ZonesPickerNavigator {
}
