package com.jalnomex.android.app.robot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.domain.ui.images.RobotImageResolver;
import com.jalnomex.android.services.robot.IecTestService;

import org.json.JSONObject;

import java.util.List;

/**
 * One robot of the account: serial and secret key identify it to its robot server (nucleo_url,
 * null when the account names none), state is the last state that server reported (null until one
 * is loaded). Screens pass it under "ROBOT", as itself or through Parcels.wrap; for a Parcelable
 * class Parcels wraps it without generated code.
 * Parcel layout: the six strings, state, latestFirmware, zoneIds, zoneNames, in field order.
 */
@org.parceler.Parcel
public final class Robot implements Parcelable {
  /**
   * Parcelable needs a public static CREATOR; RobotCreator reads fields in the order writeToParcel
   * writes them.
   */
  public static final Parcelable.Creator<Robot> CREATOR = new RobotCreator();

  public String serial;
  public String secret_key;
  public String nucleo_url;
  public String name;
  public String model;
  public String neatoVersion;
  public RobotState state;
  public RobotFirmware latestFirmware;
  public List<String> zoneIds;
  public List<String> zoneNames;

  /**
   * A robot as the account's robot list gives it:
   * {"serial": "...", "name": "...", "model": "...", "secret_key": "...", "nucleo_url": "...",
   * "latest_firmware": {...} or null}, the firmware as RobotFirmware.fromJson reads it.
   */
  public static Robot fromJson(JSONObject json) {
    // neatoVersion, state and the zone lists are not in this JSON and stay null.
    Robot robot = new Robot();
    // A missing key gives null; on Android an explicit JSON null comes back as the string "null".
    robot.serial = json.optString("serial", null);
    robot.secret_key = json.optString("secret_key", null);
    robot.nucleo_url = json.optString("nucleo_url", null);
    robot.name = json.optString("name", null);
    robot.model = json.optString("model", null);
    JSONObject firmware = json.optJSONObject("latest_firmware");
    robot.latestFirmware = firmware != null ? RobotFirmware.fromJson(firmware) : null;
    return robot;
  }

  public final String getName() {
    return this.name;
  }

  public final RobotFirmware getLatestAvailableFirmware() {
    return this.latestFirmware;
  }

  /**
   * True when the last state lists the service, whatever its version; false without a state.
   */
  public final boolean hasService(String service) {
    return this.state != null && this.state.availableServices.containsKey(service);
  }

  /**
   * True when the last state lists the service in exactly this version, e.g. "basic-1".
   */
  public final boolean hasService(String service, String version) {
    // version must not be null, since equals is called on it.
    return hasService(service) && version.equals(this.state.availableServices.get(service));
  }

  public final int getRobotImageResource() {
    // An unknown or missing model gets the resolver's default image.
    return RobotImageResolver.INSTANCE.getImageResource(this.model != null ? this.model : "");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Changing this order or adding a field means changing createFromParcel to match, or every
    // later read shifts.
    parcel.writeString(this.serial);
    parcel.writeString(this.secret_key);
    parcel.writeString(this.nucleo_url);
    parcel.writeString(this.name);
    parcel.writeString(this.model);
    parcel.writeString(this.neatoVersion);
    // Both are Serializable; a null one is written as null and read back as null.
    parcel.writeSerializable(this.state);
    parcel.writeSerializable(this.latestFirmware);
    // A null list is written so that createStringArrayList reads it back as null.
    parcel.writeStringList(this.zoneIds);
    parcel.writeStringList(this.zoneNames);
  }

  public static final class RobotCreator implements Parcelable.Creator<Robot> {
    @Override
    public final Robot createFromParcel(Parcel in) {
      // Read in the order writeToParcel wrote.
      Robot robot = new Robot();
      robot.serial = in.readString();
      robot.secret_key = in.readString();
      robot.nucleo_url = in.readString();
      robot.name = in.readString();
      robot.model = in.readString();
      robot.neatoVersion = in.readString();
      // These casts hold only because writeToParcel wrote these two fields at this point.
      robot.state = (RobotState) in.readSerializable();
      robot.latestFirmware = (RobotFirmware) in.readSerializable();
      robot.zoneIds = in.createStringArrayList();
      robot.zoneNames = in.createStringArrayList();
      return robot;
    }

    @Override
    public final Robot[] newArray(int size) {
      return new Robot[size];
    }
  }

  /**
   * The IEC test service in the version the robot offers, or null when it offers none.
   */
  public final IecTestService getIECTestService() {
    // The version string the robot lists for the service, such as "basic-1", is handed to
    // IecTestService.
    return hasService("IECTest") ? new IecTestService(this.state.availableServices.get("IECTest")) : null;
  }
}
