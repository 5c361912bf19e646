package com.jalnomex.android.callback;

/** The outcome of a piece of background work, told on the main thread. */
public class Callback<T> {
    /**
     * Both outcomes do nothing unless a subclass overrides them.
     */
    public void onSuccess(T result) {
    }

    public void onError(String error) {
    }
}
