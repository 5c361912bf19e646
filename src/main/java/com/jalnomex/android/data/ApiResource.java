package com.jalnomex.android.data;

/** The outcome of a server call: the data on success, else the HTTP code and the server's message. */
public final class ApiResource<T> {
    public enum ResponseStatus { SUCCESS, ERROR }

    public final ResponseStatus status;
    public final T data;
    public final int code;
    public final String errorMessage;

    private ApiResource(ResponseStatus status, T data, int code, String errorMessage) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static <T> ApiResource<T> success(T data) {
        // Success always carries 200, whatever the 2xx was, a 201 included.
        return new ApiResource<>(ResponseStatus.SUCCESS, data, 200, null);
    }

    public static <T> ApiResource<T> error(int code, String errorMessage) {
        // Errors carry no data; 0 is the code when no HTTP status was read.
        return new ApiResource<>(ResponseStatus.ERROR, null, code, errorMessage);
    }
}
