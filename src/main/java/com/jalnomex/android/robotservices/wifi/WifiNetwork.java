package com.jalnomex.android.robotservices.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

/**
 * Parcelable value for a scanned or configured wifi network; ssid, signal level and secured flag
 * are fixed, the credential fields may be null.
 */
public final class WifiNetwork implements Parcelable, Serializable {

   public static final Creator CREATOR = new WifiNetworkCreator();

   private final String ssid;

   private final int signalLevel;

   private final boolean secured;

   private String password;

   private String username;

   private String eapMethod;

   private String caCertificate;

   /**
    * Returns the password of the wifi network.
    *
    * @return password
    */
  public final String getPassword() {
    return password;
  }

   /**
    * Returns the CA certificate of the wifi network.
    *
    * @return caCertificate
    */

  public final String getCaCertificate() {
    return caCertificate;
  }

   /**
    * Returns the Method used to secure the wifi network.
    *
    * @return EAP method
    */
  public final String getEapMethod() {
    return eapMethod;
  }

  public WifiNetwork(final String ssid, final int signalLevel, final boolean secured, final String password, final String username, final String eapMethod, final String caCertificate) {
     this.ssid = ssid;
     this.signalLevel = signalLevel;
     this.secured = secured;
     this.password = password;
     this.username = username;
     this.eapMethod = eapMethod;
     this.caCertificate = caCertificate;
   }

   // The bits of the mask mark the trailing arguments that fall back to null.
   public WifiNetwork(String ssid, int signalLevel, boolean secured, String password, String username, String eapMethod, String caCertificate, int mask, DefaultConstructorMarker marker) {
    // Bit 8 clears password, 16 username, 32 eapMethod and 64 caCertificate, so a mask of 24 keeps
    // only the eapMethod and caCertificate arguments.
    this(ssid, signalLevel, secured, (mask & 8) != 0 ? null : password, (mask & 16) != 0 ? null : username, (mask & 32) != 0 ? null : eapMethod, (mask & 64) != 0 ? null : caCertificate);
  }

  public final String getSsid() {
    return this.ssid;
  }

  public final int getSignalLevel() {
    return this.signalLevel;
  }

  /**
  * Returns the username of the wifi network.
   *
   * @return username
  */
  public final String getUsername() {
    return this.username;
   }

   /**
    * Returns whether the wifi network is secured or not.
    *
    * @return secure
    */
  public final boolean isSecured() {
    return this.secured;
   }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Field order here must match the reads in createFromParcel exactly, since a parcel carries no
    // field names.
    parcel.writeString(this.ssid);
    parcel.writeInt(this.signalLevel);
    // The boolean is written as an int, 1 for secured and 0 otherwise, because it is read back
    // with readInt.
    parcel.writeInt(this.secured ^ true ? 0 : 1);
    parcel.writeString(this.password);
    parcel.writeString(this.username);
    parcel.writeString(this.eapMethod);
    parcel.writeString(this.caCertificate);
    parcel.writeInt(this.connected ? 1 : 0);
  }

  public static final class WifiNetworkCreator implements Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
      // Arguments are evaluated left to right, so the reads follow the write order: ssid, level,
      // secured, password, username, eapMethod, caCertificate, connected.
      return new WifiNetwork(parcel.readString(), parcel.readInt(), parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0);
    }

    @Override
    public final Object[] newArray(int size) {
      return new WifiNetwork[size];
    }
  }

  /** Whether the robot is on this network now; only the robot's saved networks say so. */
  private boolean connected;

  public WifiNetwork(String ssid, int signalLevel, boolean secured, String password, String username, String eapMethod, String caCertificate, boolean connected) {
    this(ssid, signalLevel, secured, password, username, eapMethod, caCertificate);
    this.connected = connected;
  }

  public final boolean isConnected() {
    return this.connected;
  }
}
