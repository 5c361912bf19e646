package com.jalnomex.android.app.robot.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A firmware release offered for a robot model: its version, download url and size in bytes,
 * and the lowest version a robot must run before it can install this one.
 */
public final class RobotFirmware implements Serializable {
  public String version;
  public String url;
  public long filesize;
  public String minRequiredVersion;

  /**
   * A release as the account server gives it:
   * {"version": "2.0.0", "url": "...", "filesize": 123, "min_required_version": "1.0.0" or null}.
   */
  public static RobotFirmware fromJson(JSONObject json) {
    RobotFirmware firmware = new RobotFirmware();
    firmware.version = json.optString("version", null);
    firmware.url = json.optString("url", null);
    firmware.filesize = json.optLong("filesize", 0);
    // isNull is true for a missing key and for JSON null, so both give null; optString alone would
    // turn JSON null into the text "null".
    firmware.minRequiredVersion = json.isNull("min_required_version") ? null : json.optString("min_required_version");
    return firmware;
  }
}
