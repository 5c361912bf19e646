package com.jalnomex.android.app.robot.model;

/**
 * Model look-ups on a robot.
 */
public final class RobotModelHelper {

  /**
   * The model code the robot record carries, or null when it has none.
   */
  public static String getModel(Robot robot) {
    // Read straight from the record, with no default.
    return robot.model;
  }
}
