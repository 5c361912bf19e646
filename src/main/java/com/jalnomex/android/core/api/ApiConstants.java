package com.jalnomex.android.core.api;

import com.jalnomex.android.app.robot.model.CleaningMode;

/** Values of the robot-control API. */
public final class ApiConstants {
    /** The cleaning mode when none is given: turbo, as CleaningMode has it. */
    public static final int DEFAULT_MODE = CleaningMode.TURBO.getValue();

    /**
     * Holds constants only; the private constructor keeps it from being made.
     */
    private ApiConstants() {}
}
