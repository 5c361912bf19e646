package com.jalnomex.android.data;

/** Receives the outcome of a loader's server call, on the main thread. */
public class ApiCallback<T> {
    /**
     * Does nothing by default. CountryLoader calls it once per load, success or error.
     */
    public void onResult(ApiResource<T> resource) {
    }
}
