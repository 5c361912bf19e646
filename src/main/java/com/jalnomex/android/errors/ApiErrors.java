package com.jalnomex.android.errors;

/**
 * The outcome of a call to a robot's server, by HTTP status class: RobotState keeps it as its
 * resourceState.
 */
public final class ApiErrors {
    public static final int OK = 0;
    /** No reply: the server could not be reached. */
    public static final int NETWORK_ERROR = 1;
    /** A reply other than 2xx: the server refused the request or could not reach the robot. */
    public static final int SERVER_ERROR = 2;

    private ApiErrors() {}

    public static int convertHttpCode(int code) {
        if (code >= 200 && code < 300) {
            return OK;
        } else if (code <= 0) {
            return NETWORK_ERROR;
        }
        return SERVER_ERROR;
    }
}
