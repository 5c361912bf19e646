/*
 * Holds the cleaning settings for one robot as a mutable object that can be both parcelled and
 * serialized: a Robot reference and nineteen boolean options. writeToParcel flattens the state as
 * a presence int, the optional robot and one int per option in field order. ParcelCreator reads it
 * back through the full constructor in the same order. Adding, removing or reordering an option
 * therefore means changing the constructor, writeToParcel and createFromParcel together. The
 * no-argument constructor gives the defaults: no robot, isPrimaryOption and isAutoSuction true,
 * and every other option false.
 */
package com.jalnomex.android.app.robot.cleaningoptions.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Because Serializable is declared, Java serialization includes the robot field, so a non-null
 * robot must itself be serializable for serialization to succeed.
 */
public final class CleaningOptionsViewModel implements Parcelable, Serializable {

  /**
   * Optional. Null is a valid state and is what the default constructor produces.
   */
  private Robot robot;
  private boolean isPrimaryOption;
  private boolean isSpotCleaning;
  private boolean isEdgeCleaning;
  private boolean isTurboMode;
  private boolean isQuietMode;
  private boolean isExtraCare;
  private boolean isNoGoLinesEnabled;
  private boolean isDoNotDisturb;
  private boolean isAutoSuction;
  private boolean isCarpetBoost;
  private boolean isFloorMopping;
  private boolean isTwoPassCleaning;
  private boolean isLiveMap;
  private boolean isRoomsOrdered;
  private boolean isRecommendationsShown;
  private boolean isSchedulingEnabled;
  private boolean isSoundMuted;
  private boolean isMapRefresh;
  private boolean isLightEnabled;

  public final Robot getRobot() {
    return robot;
  }

  public final void setRobot(Robot value) {
    robot = value;
  }

  public final boolean isPrimaryOption() {
    return isPrimaryOption;
  }

  public final void setPrimaryOption(boolean value) {
    isPrimaryOption = value;
  }

  public final boolean isSpotCleaning() {
    return isSpotCleaning;
  }

  public final void setSpotCleaning(boolean value) {
    isSpotCleaning = value;
  }

  public final boolean isEdgeCleaning() {
    return isEdgeCleaning;
  }

  public final void setEdgeCleaning(boolean value) {
    isEdgeCleaning = value;
  }

  public final boolean isTurboMode() {
    return isTurboMode;
  }

  public final void setTurboMode(boolean value) {
    isTurboMode = value;
  }

  public final void setQuietMode(boolean value) {
    isQuietMode = value;
  }

  public final boolean isExtraCare() {
    return isExtraCare;
  }

  public final void setExtraCare(boolean value) {
    isExtraCare = value;
  }

  public final boolean isNoGoLinesEnabled() {
    return isNoGoLinesEnabled;
  }

  public final void setNoGoLinesEnabled(boolean value) {
    isNoGoLinesEnabled = value;
  }

  public final boolean isDoNotDisturb() {
    return isDoNotDisturb;
  }

  public final void setDoNotDisturb(boolean value) {
    isDoNotDisturb = value;
  }

  public final boolean isAutoSuction() {
    return isAutoSuction;
  }

  public final void setAutoSuction(boolean value) {
    isAutoSuction = value;
  }

  public final boolean isCarpetBoost() {
    return isCarpetBoost;
  }

  public final void setCarpetBoost(boolean value) {
    isCarpetBoost = value;
  }

  public final boolean isFloorMopping() {
    return isFloorMopping;
  }

  public final void setFloorMopping(boolean value) {
    isFloorMopping = value;
  }

  public final boolean isTwoPassCleaning() {
    return isTwoPassCleaning;
  }

  public final void setTwoPassCleaning(boolean value) {
    isTwoPassCleaning = value;
  }

  public final boolean isLiveMap() {
    return isLiveMap;
  }

  public final void setLiveMap(boolean value) {
    isLiveMap = value;
  }

  public final boolean isRoomsOrdered() {
    return isRoomsOrdered;
  }

  public final void setRoomsOrdered(boolean value) {
    isRoomsOrdered = value;
  }

  public final boolean isRecommendationsShown() {
    return isRecommendationsShown;
  }

  public final void setRecommendationsShown(boolean value) {
    isRecommendationsShown = value;
  }

  public final boolean isSchedulingEnabled() {
    return isSchedulingEnabled;
  }

  public final void setSchedulingEnabled(boolean value) {
    isSchedulingEnabled = value;
  }

  public final boolean isSoundMuted() {
    return isSoundMuted;
  }

  public final void setSoundMuted(boolean value) {
    isSoundMuted = value;
  }

  public final boolean isMapRefresh() {
    return isMapRefresh;
  }

  public final void setMapRefresh(boolean value) {
    isMapRefresh = value;
  }

  public final void setLightEnabled(boolean value) {
    isLightEnabled = value;
  }

  public CleaningOptionsViewModel(Robot robot, boolean isPrimaryOption, boolean isSpotCleaning,
      boolean isEdgeCleaning, boolean isTurboMode, boolean isQuietMode, boolean isExtraCare,
      boolean isNoGoLinesEnabled, boolean isDoNotDisturb, boolean isAutoSuction, boolean isCarpetBoost,
      boolean isFloorMopping, boolean isTwoPassCleaning, boolean isLiveMap, boolean isRoomsOrdered,
      boolean isRecommendationsShown, boolean isSchedulingEnabled, boolean isSoundMuted,
      boolean isMapRefresh, boolean isLightEnabled) {
    this.robot = robot;
    this.isPrimaryOption = isPrimaryOption;
    this.isSpotCleaning = isSpotCleaning;
    this.isEdgeCleaning = isEdgeCleaning;
    this.isTurboMode = isTurboMode;
    this.isQuietMode = isQuietMode;
    this.isExtraCare = isExtraCare;
    this.isNoGoLinesEnabled = isNoGoLinesEnabled;
    this.isDoNotDisturb = isDoNotDisturb;
    this.isAutoSuction = isAutoSuction;
    this.isCarpetBoost = isCarpetBoost;
    this.isFloorMopping = isFloorMopping;
    this.isTwoPassCleaning = isTwoPassCleaning;
    this.isLiveMap = isLiveMap;
    this.isRoomsOrdered = isRoomsOrdered;
    this.isRecommendationsShown = isRecommendationsShown;
    this.isSchedulingEnabled = isSchedulingEnabled;
    this.isSoundMuted = isSoundMuted;
    this.isMapRefresh = isMapRefresh;
    this.isLightEnabled = isLightEnabled;
  }

  // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
  public CleaningOptionsViewModel(Robot robot, boolean isPrimaryOption, boolean isSpotCleaning,
      boolean isEdgeCleaning, boolean isTurboMode, boolean isQuietMode, boolean isExtraCare,
      boolean isNoGoLinesEnabled, boolean isDoNotDisturb, boolean isAutoSuction, boolean isCarpetBoost,
      boolean isFloorMopping, boolean isTwoPassCleaning, boolean isLiveMap, boolean isRoomsOrdered,
      boolean isRecommendationsShown, boolean isSchedulingEnabled, boolean isSoundMuted,
      boolean isMapRefresh, boolean isLightEnabled, int mask, DefaultConstructorMarker marker) {
    // Bit 1 maps to robot, and bits 2 through 0x80000 map to the nineteen options in parameter
    // order. Most defaults are false, but isPrimaryOption (bit 2) and isAutoSuction (bit 0x200)
    // default to true. For example, mask 0x202 turns both on whatever was passed, while mask 0x4
    // only forces isSpotCleaning to false.
    this((mask & 1) != 0 ? null : robot, (mask & 2) != 0 ? true : isPrimaryOption,
        (mask & 4) != 0 ? false : isSpotCleaning, (mask & 8) != 0 ? false : isEdgeCleaning,
        (mask & 0x10) != 0 ? false : isTurboMode, (mask & 0x20) != 0 ? false : isQuietMode,
        (mask & 0x40) != 0 ? false : isExtraCare, (mask & 0x80) != 0 ? false : isNoGoLinesEnabled,
        (mask & 0x100) != 0 ? false : isDoNotDisturb, (mask & 0x200) == 0 ? isAutoSuction : true,
        (mask & 0x400) != 0 ? false : isCarpetBoost, (mask & 0x800) != 0 ? false : isFloorMopping,
        (mask & 0x1000) != 0 ? false : isTwoPassCleaning, (mask & 0x2000) != 0 ? false : isLiveMap,
        (mask & 0x4000) != 0 ? false : isRoomsOrdered, (mask & 0x8000) != 0 ? false : isRecommendationsShown,
        (mask & 0x10000) != 0 ? false : isSchedulingEnabled, (mask & 0x20000) != 0 ? false : isSoundMuted,
        (mask & 0x40000) != 0 ? false : isMapRefresh, (mask & 0x80000) != 0 ? false : isLightEnabled);
  }

  public CleaningOptionsViewModel() {
    // 1048575 is 0xFFFFF: twenty set bits, one per parameter, so every argument passed here is
    // discarded in favour of its default. This is why isPrimaryOption and isAutoSuction start true
    // despite the false literals.
    this(null, false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, 1048575, null);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Throws through the Kotlin runtime when parcel is null, before anything is written.
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    // The robot is written inline after a 1, or replaced by a single 0 when absent. The creator
    // reads that int first to decide whether to call Robot.CREATOR.
    Parcelable currentRobot = robot;
    if (currentRobot != null) {
      parcel.writeInt(1);
      currentRobot.writeToParcel(parcel, 0);
    } else {
      parcel.writeInt(0);
    }

    // Booleans go out as ints, 1 for true and 0 for false, one per option in declaration order.
    // The reader treats any nonzero int as true.
    parcel.writeInt(isPrimaryOption ? 1 : 0);
    parcel.writeInt(isSpotCleaning ? 1 : 0);
    parcel.writeInt(isEdgeCleaning ? 1 : 0);
    parcel.writeInt(isTurboMode ? 1 : 0);
    parcel.writeInt(isQuietMode ? 1 : 0);
    parcel.writeInt(isExtraCare ? 1 : 0);
    parcel.writeInt(isNoGoLinesEnabled ? 1 : 0);
    parcel.writeInt(isDoNotDisturb ? 1 : 0);
    parcel.writeInt(isAutoSuction ? 1 : 0);
    parcel.writeInt(isCarpetBoost ? 1 : 0);
    parcel.writeInt(isFloorMopping ? 1 : 0);
    parcel.writeInt(isTwoPassCleaning ? 1 : 0);
    parcel.writeInt(isLiveMap ? 1 : 0);
    parcel.writeInt(isRoomsOrdered ? 1 : 0);
    parcel.writeInt(isRecommendationsShown ? 1 : 0);
    parcel.writeInt(isSchedulingEnabled ? 1 : 0);
    parcel.writeInt(isSoundMuted ? 1 : 0);
    parcel.writeInt(isMapRefresh ? 1 : 0);
    parcel.writeInt(isLightEnabled ? 1 : 0);
  }

  /**
   * The Parcelable framework looks up this static field by the name CREATOR to rebuild instances,
   * so it must stay public, static and named CREATOR.
   */
  public static final Creator CREATOR = new ParcelCreator();

  public static final class ParcelCreator implements Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Java evaluates constructor arguments left to right, so the presence int, the optional
      // robot and the nineteen option ints are consumed in exactly the order writeToParcel
      // produced them. A parcel written with a different option count would shift every later
      // flag.
      return new CleaningOptionsViewModel(in.readInt() != 0 ? (Robot) Robot.CREATOR.createFromParcel(in) : null,
          in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
          in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
          in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
          in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0);
    }

    @Override
    public final Object[] newArray(int size) {
      // Called by the Parcelable framework when it needs a typed array to hold several parcelled
      // instances. The slots start null.
      return new CleaningOptionsViewModel[size];
    }
  }
}
