package com.jalnomex.android.errors;

/**
 * The outcome of a call to a robot's server, by HTTP status class: RobotState keeps it as its
 * resourceState.
 */
public final class ApiErrors {
    public static final int OK = 0;
    /** No reply: the server could not be reached. */
    public static final int NETWORK_ERROR = 1;
    /** 401 or 403: the request's signature or token was refused. */
    public static final int UNAUTHORIZED = 2;
    /** 404: the server does not know the robot. */
    public static final int NOT_FOUND = 3;
    /** 503: the server can't reach the robot. */
    public static final int UNAVAILABLE = 4;
    /** Any other failure. */
    public static final int SERVER_ERROR = 5;

    private ApiErrors() {}

    public static int convertHttpCode(int code) {
        if (code >= 200 && code < 300) {
            return OK;
        } else if (code <= 0) {
            return NETWORK_ERROR;
        } else if (code == 401 || code == 403) {
            return UNAUTHORIZED;
        } else if (code == 404) {
            return NOT_FOUND;
        } else if (code == 503) {
            return UNAVAILABLE;
        }
        return SERVER_ERROR;
    }
}
