/*
 * Carries one user's account details as a mutable Parcelable: six strings and a terms-accepted
 * flag. writeToParcel flattens the fields as six strings followed by an int. ParcelCreator
 * rebuilds an instance by reading them in that order through the full constructor. The no-argument
 * constructor yields an instance with every string null and the flag false.
 */
package com.jalnomex.android.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserInfo implements Parcelable {

  private String id;
  private String email;
  private String firstName;
  private String lastName;
  private String phoneNumber;
  private String authToken;
  private boolean isTermsAccepted;

  public final String getId() {
    return id;
  }

  public final void setId(String value) {
    id = value;
  }

  public final String getEmail() {
    return email;
  }

  public final void setEmail(String value) {
    email = value;
  }

  public final String getFirstName() {
    return firstName;
  }

  public final void setFirstName(String value) {
    firstName = value;
  }

  public final void setLastName(String value) {
    lastName = value;
  }

  public final boolean isTermsAccepted() {
    return isTermsAccepted;
  }

  public final void setTermsAccepted(boolean value) {
    isTermsAccepted = value;
  }

  public final void setPhoneNumber(String value) {
    phoneNumber = value;
  }

  public final void setAuthToken(String value) {
    authToken = value;
  }

  public UserInfo(String id, String email, String firstName, String lastName, String phoneNumber,
      String authToken, boolean isTermsAccepted) {
    this.id = id;
    this.email = email;
    this.firstName = firstName;
    this.lastName = lastName;
    this.phoneNumber = phoneNumber;
    this.authToken = authToken;
    this.isTermsAccepted = isTermsAccepted;
  }

  // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
  public UserInfo(String id, String email, String firstName, String lastName, String phoneNumber,
      String authToken, boolean isTermsAccepted, int mask, DefaultConstructorMarker marker) {
    // Bits 1 through 0x40 map to the seven parameters in order, and each default is null or, for
    // isTermsAccepted, false. For instance, mask 0x20 alone keeps everything but authToken, which
    // becomes null.
    this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : email, (mask & 4) != 0 ? null : firstName,
        (mask & 8) != 0 ? null : lastName, (mask & 0x10) != 0 ? null : phoneNumber,
        (mask & 0x20) == 0 ? authToken : null, (mask & 0x40) != 0 ? false : isTermsAccepted);
  }

  public UserInfo() {
    // 127 is 0x7F, with all seven bits set, so the passed nulls and false are all replaced by the
    // same defaults.
    this(null, null, null, null, null, null, false, 127, null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    // Strings may be null: Parcel.writeString records a null that readString returns as null, so
    // unset fields survive the round trip.
    parcel.writeString(id);
    parcel.writeString(email);
    parcel.writeString(firstName);
    parcel.writeString(lastName);
    parcel.writeString(phoneNumber);
    parcel.writeString(authToken);
    parcel.writeInt(isTermsAccepted ? 1 : 0);
  }

  public static final Creator CREATOR = new ParcelCreator();

  public static final class ParcelCreator implements Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkParameterIsNotNull(in, "in");
      // Arguments evaluate left to right, so the six reads fill id, email, firstName, lastName,
      // phoneNumber and authToken in write order. Any nonzero final int means the terms were
      // accepted.
      return new UserInfo(in.readString(), in.readString(), in.readString(), in.readString(),
          in.readString(), in.readString(), in.readInt() != 0);
    }

    @Override
    public final Object[] newArray(int size) {
      return new UserInfo[size];
    }
  }

}
