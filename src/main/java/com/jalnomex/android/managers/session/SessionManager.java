package com.jalnomex.android.managers.session;

import java.util.HashMap;
import java.util.Map;

/** What the signed-in session keeps in memory; logout clears it. */
public final class SessionManager {
    public static final SessionManager INSTANCE = new SessionManager();
    private final Map<String, Object> values = new HashMap<>();

    private SessionManager() {}

    public synchronized void clear() {
        values.clear();
    }
}
