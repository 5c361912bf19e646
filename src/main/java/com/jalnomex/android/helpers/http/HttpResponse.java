package com.jalnomex.android.helpers.http;

/** A reply of a robot's server: the HTTP status (0 when none came) and the body (null when none). */
public final class HttpResponse {
    private final int statusCode;
    private final String body;

    /**
     * Status 0 marks a request that got no reply, since no server sends that status.
     */
    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
