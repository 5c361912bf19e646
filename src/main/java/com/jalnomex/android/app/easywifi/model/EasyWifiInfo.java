/*
 * Carries a robot together with network settings (SSID, mode, password) and the robot's version
 * and serial, and passes them between Android components as a Parcelable. writeToParcel writes a 1
 * or 0 flag for whether a robot is present, then the robot if there is one, then five strings.
 * EasyWifiInfoCreator reads them back in that same order. The version is compared with
 * RobotIdStore's base version to decide which features apply.
 */
package com.jalnomex.android.app.easywifi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.domain.robot.models.RobotIdStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EasyWifiInfo implements Parcelable {

    // MARK: Properties

    public Robot robot;
    private String ssid;
    public String mode;
    private String password;
    public String version;
    public String serial;

    public static final Creator CREATOR = new EasyWifiInfoCreator();

    public final void setRobot(Robot robot) {
        this.robot = robot;
    }

    public final String getPassword() {
        return this.password;
    }

    public final Robot getRobot() {
        return this.robot;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getSerial() {
        return this.serial;
    }

    /**
     * Returns true whenever version differs from RobotIdStore's base version, including when
     * version is null or empty, because Intrinsics.areEqual compares with null handling.
     */
    public final boolean isVersionCustom() {
        return !Intrinsics.areEqual(this.version, RobotIdStore.Companion.getBaseVersion());
    }

    // Default-arguments constructor: each set bit in mask selects the default for that parameter
    public EasyWifiInfo(Robot robot, String ssid, String mode, String password, String version, String serial, int mask, DefaultConstructorMarker marker) {
        // Example: the no-argument constructor passes 63 (bits 1 through 32 all set). That gives a
        // null robot, SSID and password, the default mode from RobotIdStore, and empty strings for
        // version and serial.
        this((mask & 1) != 0 ? null : robot, (mask & 2) != 0 ? null : ssid, (mask & 4) != 0 ? RobotIdStore.Companion.getDefaultMode() : mode, (mask & 8) != 0 ? null : password, (mask & 16) != 0 ? "" : version, (mask & 32) != 0 ? "" : serial);
    }

    public final String getMode() {
        return this.mode;
    }

    public static final class EasyWifiInfoCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // The leading int is the presence flag written by writeToParcel. The robot is read
            // only when the flag is nonzero, and the five strings follow in field order.
            return new EasyWifiInfo(parcel.readInt() != 0 ? (Robot) Robot.CREATOR.createFromParcel(parcel) : null, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new EasyWifiInfo[size];
        }
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public EasyWifiInfo() {
        this(null, null, null, null, null, null, 63, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.robot != null) {
            parcel.writeInt(1);
            this.robot.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.ssid);
        parcel.writeString(this.mode);
        parcel.writeString(this.password);
        parcel.writeString(this.version);
        parcel.writeString(this.serial);
    }

    public EasyWifiInfo(Robot robot, String ssid, String mode, String password, String version, String serial) {
        this.robot = robot;
        this.ssid = ssid;
        this.mode = mode;
        this.password = password;
        this.version = version;
        this.serial = serial;
    }

    /** Whether the robot takes a further network once it is set up: robots past the base version. */
    public final boolean isAddAdditionalWiFiSupported() {
        // The extra checks matter because a null or empty version still counts as custom. A
        // default-built instance has an empty version, so this returns false for it.
        return isVersionCustom() && version != null && !version.isEmpty();
    }
}
