package com.jalnomex.android.app.robot.model;

/**
 * Cleaning power profile. value is the int kept in extras and preferences ("EDIT_ECO_MODE").
 */
public enum CleaningMode {
  /**
   * These ints are what gets stored, so changing one misreads modes that are already saved.
   */
  ECO(1),
  TURBO(2);

  private final int value;

  CleaningMode(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }

  /**
   * Any value other than ECO's, such as 0 or -1 for nothing stored, gives TURBO, the default.
   */
  public static CleaningMode fromValue(int value) {
    return value == ECO.value ? ECO : TURBO;
  }
}
