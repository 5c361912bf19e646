package com.jalnomex.android.network;

/** The answer to a request made on a background thread. */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(String message);
}
