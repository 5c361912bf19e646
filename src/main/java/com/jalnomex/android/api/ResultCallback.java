package com.jalnomex.android.api;

/** Receives the outcome of a server call, on the main thread. */
public class ResultCallback<T> {
    /**
     * Both hooks do nothing unless overridden, so a subclass overrides only what it needs.
     */
    public void onSuccess(T result) {
    }

    public void onError(String error) {
    }
}
