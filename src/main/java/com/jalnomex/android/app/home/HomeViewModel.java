/*
 * A Parcelable holder for three pieces of home-screen state: whether the map is visible, whether
 * the robot is connected, and the current robot, which may be null. All three can be changed
 * through setters. The parcel layout is an int for mapVisible, an int for connected, and a
 * presence flag, followed by the robot's own parcel data only when the flag is 1. ParcelCreator
 * reads them back in that same order.
 */
package com.jalnomex.android.app.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HomeViewModel implements Parcelable {
    /**
     * The platform looks this field up by name to rebuild instances from a parcel.
     */
    public static final Creator CREATOR = new ParcelCreator();
    private boolean connected;
    private Robot robot;
    private boolean mapVisible;

    public HomeViewModel(boolean mapVisible, boolean connected, Robot robot) {
        this.mapVisible = mapVisible;
        this.connected = connected;
        this.robot = robot;
    }

    public final void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }

    public final boolean isMapVisible() {
        return this.mapVisible;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value
    public HomeViewModel(boolean mapVisible, boolean connected, Robot robot, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 defaults mapVisible to false, bit 2 connected to false, bit 4 robot to null.
        // Example: mask 7 resets all three, while mask 2 keeps mapVisible and robot and sets
        // connected to false.
        this((defaultsMask & 1) != 0 ? false : mapVisible, (defaultsMask & 2) != 0 ? false : connected, (defaultsMask & 4) != 0 ? null : robot);
    }

    public final Robot getRobot() {
        return this.robot;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    public final void setRobot(Robot robot) {
        this.robot = robot;
    }

    public HomeViewModel() {
        // Mask 7 defaults every field, giving false, false, null.
        this(false, false, null, 7, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans go out as 1 or 0, and this order must match createFromParcel exactly.
        parcel.writeInt(this.mapVisible ? 1 : 0);
        parcel.writeInt(this.connected ? 1 : 0);
        Robot robot = this.robot;
        if (robot != null) {
            // The presence flag precedes the robot's data so the reader knows whether any follows;
            // a null robot writes only 0.
            parcel.writeInt(1);
            robot.writeToParcel(parcel, 0);
            return;
        }
        parcel.writeInt(0);
    }

    public static final class ParcelCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Robot robot = null;
            boolean mapVisible = parcel.readInt() != 0;
            boolean connected = parcel.readInt() != 0;
            // Any nonzero flag is read as a present robot.
            if (parcel.readInt() != 0) {
                robot = Robot.CREATOR.createFromParcel(parcel);
            }
            return new HomeViewModel(mapVisible, connected, robot);
        }

        @Override
        public final Object[] newArray(int size) {
            return new HomeViewModel[size];
        }
    }
}
