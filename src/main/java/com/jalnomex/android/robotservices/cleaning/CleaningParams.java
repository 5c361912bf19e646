/*
 * Mutable, Parcelable holder for a cleaning request's category, mode, navigation, modifier, level,
 * name and tags, all nullable. writeToParcel and CleaningParamsCreator must handle fields in the
 * same order. Each of the four enums and level is preceded by an int flag (1 present, 0 null), and
 * enums travel as their constant names. name and tags are written directly, because the string and
 * string-list encodings carry null themselves. The no-argument constructor yields an instance with
 * every field null.
 */
package com.jalnomex.android.robotservices.cleaning;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.CleaningCategory;
import com.jalnomex.android.app.robot.model.CleaningMode;
import com.jalnomex.android.app.robot.model.CleaningModifier;
import com.jalnomex.android.app.robot.model.NavigationMode;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CleaningParams implements Parcelable {
  /**
   * Android finds this static field by the name CREATOR to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new CleaningParamsCreator();

  private CleaningCategory category;
  private CleaningMode mode;
  private NavigationMode navigation;
  private CleaningModifier modifier;
  private Integer level;
  private String name;
  /**
   * Stored as passed; getTags returns this same list object, so callers can change its contents.
   */
  private List<String> tags;

  public final CleaningCategory getCategory() {
    return this.category;
  }

  public final void setCategory(CleaningCategory category) {
    this.category = category;
  }

  public final CleaningMode getMode() {
    return this.mode;
  }

  public final void setMode(CleaningMode mode) {
    this.mode = mode;
  }

  public final NavigationMode getNavigation() {
    return this.navigation;
  }

  public final void setNavigation(NavigationMode navigation) {
    this.navigation = navigation;
  }

  public final CleaningModifier getModifier() {
    return this.modifier;
  }

  public final void setModifier(CleaningModifier modifier) {
    this.modifier = modifier;
  }

  public final Integer getLevel() {
    return this.level;
  }

  public final void setLevel(Integer level) {
    this.level = level;
  }

  public final String getName() {
    return this.name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final List<String> getTags() {
    return this.tags;
  }

  public final void setTags(List<String> tags) {
    this.tags = tags;
  }

  public CleaningParams(
      CleaningCategory category,
      CleaningMode mode,
      NavigationMode navigation,
      CleaningModifier modifier,
      Integer level,
      String name,
      List<String> tags) {
    super();
    this.category = category;
    this.mode = mode;
    this.navigation = navigation;
    this.modifier = modifier;
    this.level = level;
    this.name = name;
    this.tags = tags;
  }

  // Default-argument constructor: each set bit of defaultsMask replaces that argument with null.
  public CleaningParams(
      CleaningCategory category,
      CleaningMode mode,
      NavigationMode navigation,
      CleaningModifier modifier,
      Integer level,
      String name,
      List tags,
      int defaultsMask,
      DefaultConstructorMarker marker) {
    // Example: defaultsMask 5 (bits 1 and 4) nulls category and navigation and keeps the other
    // five arguments. The marker argument is unused and only makes this signature distinct.
    this(
        (defaultsMask & 1) != 0 ? null : category,
        (defaultsMask & 2) != 0 ? null : mode,
        (defaultsMask & 4) != 0 ? null : navigation,
        (defaultsMask & 8) != 0 ? null : modifier,
        (defaultsMask & 16) != 0 ? null : level,
        (defaultsMask & 32) != 0 ? null : name,
        (defaultsMask & 64) != 0 ? null : tags);
  }

  public CleaningParams() {
    // 127 sets all seven low bits, so every argument becomes null.
    this(null, null, null, null, null, null, null, 127, null);
  }

  @Override
  public int describeContents() {
    // 0 means no file descriptors are written into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    CleaningCategory category = this.category;
    // The flag tells the reader whether a string follows. Because the enum is stored by name(),
    // renaming a constant makes Enum.valueOf throw on any parcel still carrying the old name.
    if (category != null) {
      parcel.writeInt(1);
      parcel.writeString(category.name());
    } else {
      parcel.writeInt(0);
    }

    CleaningMode mode = this.mode;
    if (mode != null) {
      parcel.writeInt(1);
      parcel.writeString(mode.name());
    } else {
      parcel.writeInt(0);
    }

    NavigationMode navigation = this.navigation;
    if (navigation != null) {
      parcel.writeInt(1);
      parcel.writeString(navigation.name());
    } else {
      parcel.writeInt(0);
    }

    CleaningModifier modifier = this.modifier;
    if (modifier != null) {
      parcel.writeInt(1);
      parcel.writeString(modifier.name());
    } else {
      parcel.writeInt(0);
    }

    Integer level = this.level;
    if (level != null) {
      parcel.writeInt(1);
      // The preceding flag is what distinguishes a null level from a real 0.
      parcel.writeInt(level);
    } else {
      parcel.writeInt(0);
    }

    // writeString and writeStringList encode null themselves, and readString and
    // createStringArrayList restore it.
    parcel.writeString(this.name);
    parcel.writeStringList(this.tags);
  }

  public static final class CleaningParamsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Java evaluates these arguments left to right, matching the write order field by field.
      // Reordering any argument or write misaligns every later read.
      return new CleaningParams(
              in.readInt() != 0 ? Enum.valueOf(CleaningCategory.class, in.readString()) : null,
              in.readInt() != 0 ? Enum.valueOf(CleaningMode.class, in.readString()) : null,
              in.readInt() != 0 ? Enum.valueOf(NavigationMode.class, in.readString()) : null,
              in.readInt() != 0 ? Enum.valueOf(CleaningModifier.class, in.readString()) : null,
              in.readInt() != 0 ? Integer.valueOf(in.readInt()) : null,
              in.readString(),
              in.createStringArrayList());
    }

    @Override
    public final Object[] newArray(int size) {
      // Typed array so Parcel can produce CleaningParams[] for arrays of this type.
      return new CleaningParams[size];
    }
  }
}
