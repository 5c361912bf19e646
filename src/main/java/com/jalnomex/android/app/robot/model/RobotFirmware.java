package com.jalnomex.android.app.robot.model;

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
}
