/*
 * Holds the side menu's display state as a mutable Parcelable, so it can travel in a Bundle or
 * Intent: a robot, four flags and a label. writeToParcel flattens the fields in a fixed order, and
 * ParcelCreator.createFromParcel reads them back in that same order, so the two must change
 * together. The no-argument constructor goes through the mask constructor with every bit set,
 * giving a null robot, false flags and a null label.
 */
package com.jalnomex.android.app.menu.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SideMenuViewModel implements Parcelable {

  private Robot robot;
  private boolean isLoading;
  private boolean isDemoMode;
  private boolean isHelpVisible;
  private boolean isConnected;
  private String label;

  public final Robot getRobot() {
    return robot;
  }

  public final void setRobot(Robot value) {
    robot = value;
  }

  public final boolean isLoading() {
    return isLoading;
  }

  public final void setLoading(boolean value) {
    isLoading = value;
  }

  public final boolean isDemoMode() {
    return isDemoMode;
  }

  public final void setDemoMode(boolean value) {
    isDemoMode = value;
  }

  public final boolean isHelpVisible() {
    return isHelpVisible;
  }

  public final void setHelpVisible(boolean value) {
    isHelpVisible = value;
  }

  public final boolean isConnected() {
    return isConnected;
  }

  public final void setConnected(boolean value) {
    isConnected = value;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String value) {
    label = value;
  }

  public SideMenuViewModel(Robot robot, boolean isLoading, boolean isDemoMode,
      boolean isHelpVisible, boolean isConnected, String label) {
    this.robot = robot;
    this.isLoading = isLoading;
    this.isDemoMode = isDemoMode;
    this.isHelpVisible = isHelpVisible;
    this.isConnected = isConnected;
    this.label = label;
  }

  // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
  public SideMenuViewModel(Robot robot, boolean isLoading, boolean isDemoMode, boolean isHelpVisible,
      boolean isConnected, String label, int mask, DefaultConstructorMarker marker) {
    // Bits 1, 2, 4, 8, 0x10 and 0x20 map in parameter order to robot, isLoading, isDemoMode,
    // isHelpVisible, isConnected and label. For example, mask 0x22 forces isLoading to false and
    // label to null and keeps every other argument as given.
    this((mask & 1) != 0 ? null : robot, (mask & 2) != 0 ? false : isLoading,
        (mask & 4) != 0 ? false : isDemoMode, (mask & 8) != 0 ? false : isHelpVisible,
        (mask & 0x10) == 0 ? isConnected : false, (mask & 0x20) != 0 ? null : label);
  }

  public SideMenuViewModel() {
    // 63 is 0x3F, with all six bits set, so every argument passed here is discarded in favour of
    // its default.
    this(null, false, false, false, false, null, 63, null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    // A leading int of 1 or 0 marks whether a robot follows, so a null robot is written as just
    // that 0 and read back as null.
    Robot currentRobot = robot;
    if (currentRobot != null) {
      parcel.writeInt(1);
      currentRobot.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }

    parcel.writeInt(isLoading ? 1 : 0);
    parcel.writeInt(isDemoMode ? 1 : 0);
    parcel.writeInt(isHelpVisible ? 1 : 0);
    parcel.writeInt(isConnected ? 1 : 0);
    parcel.writeString(label);
  }

  public static final Creator CREATOR = new ParcelCreator();

  public static final class ParcelCreator implements Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Java evaluates arguments left to right, so the presence int, the robot, the four flag ints
      // and the label are consumed in exactly the order writeToParcel wrote them.
      return new SideMenuViewModel(in.readInt() != 0 ? Robot.CREATOR.createFromParcel(in) : null,
          in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readString());
    }

    @Override
    public final Object[] newArray(int size) {
      return new SideMenuViewModel[size];
    }
  }
}
