package com.jalnomex.android.network;

/** Receives the outcome of an asynchronous robot request, on the main thread. */
public class Callback<T> {
    /**
     * Both do nothing by default, so a caller overrides only what it needs.
     */
    public void onSuccess(T result) {
    }

    public void onError(String errorMessage) {
    }
}
