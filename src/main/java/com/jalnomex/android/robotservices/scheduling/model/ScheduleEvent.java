/*
 * Mutable description of one scheduled cleaning, passed between components as a Parcelable. It
 * holds a name, a required CleaningMode, a duration, included and excluded room id lists, and a
 * note. writeToParcel writes name, mode name, duration, room ids, excluded room ids and note in
 * that order, and ScheduleEventCreator reads them back in the same order. Only mode is non-null:
 * the constructor and setMode reject null, and the default constructors fill it with TURBO.
 */
package com.jalnomex.android.robotservices.scheduling.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.CleaningMode;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScheduleEvent implements Parcelable {
  public static final Parcelable.Creator CREATOR = new ScheduleEventCreator();
  private List<String> excludedRoomIds;
  private List<String> roomIds;
  private String name;
  private int duration;
  private String note;
  /**
   * Must stay non-null because writeToParcel calls mode.name() without a check.
   */
  private CleaningMode mode;

  public final void setName(String name) {
    this.name = name;
  }

  public final void setDuration(int duration) {
    this.duration = duration;
  }

  public final List<String> getExcludedRoomIds() {
    return this.excludedRoomIds;
  }

  public final void setExcludedRoomIds(List<String> excludedRoomIds) {
    this.excludedRoomIds = excludedRoomIds;
  }

  public final List<String> getRoomIds() {
    return this.roomIds;
  }

  public final void setRoomIds(List<String> roomIds) {
    this.roomIds = roomIds;
  }

  public final void setNote(String note) {
    this.note = note;
  }

  public final String getName() {
    return this.name;
  }

  public final int getDuration() {
    return this.duration;
  }

  public final String getNote() {
    return this.note;
  }

  public final CleaningMode getMode() {
    return this.mode;
  }

  public final void setMode(CleaningMode mode) {
    // "<set-?>" is the parameter label used in the null-check message.
    Intrinsics.checkParameterIsNotNull(mode, "<set-?>");
    this.mode = mode;
  }

  public ScheduleEvent(String name, CleaningMode mode, int duration, List<String> roomIds, List<String> excludedRoomIds, String note) {
    super();
    Intrinsics.checkParameterIsNotNull(mode, "mode");
    this.name = name;
    this.mode = mode;
    this.duration = duration;
    this.roomIds = roomIds;
    this.excludedRoomIds = excludedRoomIds;
    this.note = note;
  }

  // Default-argument constructor: each set bit of defaultsMask replaces that argument with its default.
  public ScheduleEvent(String name, CleaningMode mode, int duration, List roomIds, List excludedRoomIds, String note, int defaultsMask, DefaultConstructorMarker marker) {
    this(
        (defaultsMask & 1) != 0 ? null : name,
        (defaultsMask & 2) != 0 ? CleaningMode.TURBO : mode,
        (defaultsMask & 4) != 0 ? 0 : duration,
        (defaultsMask & 8) != 0 ? null : roomIds,
        (defaultsMask & 16) != 0 ? null : excludedRoomIds,
        (defaultsMask & 32) != 0 ? null : note);
  }

  public ScheduleEvent() {
    // 63 sets all six low bits: name, both room lists and note become null, duration 0 and mode
    // TURBO; the null passed for mode is never used.
    this(null, null, 0, null, null, null, 63, null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    parcel.writeString(this.name);
    // The mode travels as its constant name and is mapped back with Enum.valueOf, which throws if
    // the name is unknown.
    parcel.writeString(this.mode.name());
    parcel.writeInt(this.duration);
    // Null lists are encoded by writeStringList and come back as null from createStringArrayList.
    parcel.writeStringList(this.roomIds);
    parcel.writeStringList(this.excludedRoomIds);
    parcel.writeString(this.note);
  }

  public static final class ScheduleEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Argument order mirrors the write order exactly; readInt for duration must run after the
      // mode string is read.
      return new ScheduleEvent(in.readString(), Enum.valueOf(CleaningMode.class, in.readString()), in.readInt(), in.createStringArrayList(), in.createStringArrayList(), in.readString());
    }

    @Override
    public final Object[] newArray(int size) {
      return new ScheduleEvent[size];
    }
  }
}
