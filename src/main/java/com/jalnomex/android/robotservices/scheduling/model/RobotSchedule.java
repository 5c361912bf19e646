/*
 * Immutable schedule made of an enabled flag and a list of ScheduleEvent entries. It is parcelled
 * as an int flag, then the event count, then each event in order through ScheduleEvent's own
 * writer and creator. The creator reads the count and then exactly that many events, so both sides
 * must stay in step.
 */
package com.jalnomex.android.robotservices.scheduling.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RobotSchedule implements Parcelable {
  public static final Parcelable.Creator CREATOR = new RobotScheduleCreator();
  private final boolean enabled;
  /**
   * Non-null, checked in the constructor; getEvents exposes this same list, so events can still be
   * added or removed through it.
   */
  private final ArrayList<ScheduleEvent> events;
  public final boolean isEnabled() {
    return this.enabled;
  }

  public final ArrayList<ScheduleEvent> getEvents() {
    return this.events;
  }

  public RobotSchedule(boolean enabled, ArrayList<ScheduleEvent> events) {
    super();
    Intrinsics.checkParameterIsNotNull(events, "events");
    this.enabled = enabled;
    this.events = events;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    parcel.writeInt(this.enabled ? 1 : 0);
    // The count goes first so the reader can size the list and know when to stop; an empty list
    // writes 0 and no events.
    parcel.writeInt(this.events.size());
    for (ScheduleEvent event : this.events) {
      event.writeToParcel(parcel, 0);
    }
  }

  public static final class RobotScheduleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      boolean enabled = in.readInt() != 0 ? true : false;
      int remaining = in.readInt();
      ArrayList<ScheduleEvent> events = new ArrayList<>(remaining);
      // Counts down from the stored size; with 0 the body never runs and the schedule gets an
      // empty list.
      for (; remaining != 0; remaining--) {
        events.add((ScheduleEvent) ScheduleEvent.CREATOR.createFromParcel(in));
      }
      return new RobotSchedule(enabled, events);
    }

    @Override
    public final Object[] newArray(int size) {
      return new RobotSchedule[size];
    }
  }
}
