package com.jalnomex.android.base;

import android.os.AsyncTask;

import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.utils.AppLogger;

/**
 * A background request whose result is an HttpResponse. When the task finishes, the response, or
 * null when there was none, goes to handleResponse on the main thread. Subclasses that override
 * onPostExecute call handleResponse themselves.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A result that is neither null nor an HttpResponse never reaches handleResponse, so the
        // cast cannot fail.
        if (result == null || result instanceof HttpResponse) {
            handleResponse((HttpResponse) result);
        }
    }

    /** Subclasses override this, calling super first, to act on the response. */
    protected void handleResponse(HttpResponse response) {
        // A missing response is only logged; subclasses still get null and check for it.
        if (response == null) {
            AppLogger.warn(getClass().getSimpleName(), "No response");
        }
    }
}
