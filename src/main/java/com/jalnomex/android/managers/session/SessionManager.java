package com.jalnomex.android.managers.session;

import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

import java.util.HashMap;
import java.util.Map;

/** What the signed-in session keeps in memory; logout clears it. */
public final class SessionManager {
    public static final SessionManager INSTANCE = new SessionManager();
    /**
     * One map for every kind; keys carry a prefix so kinds do not collide. Guarded by this
     * instance's lock.
     */
    private final Map<String, Object> values = new HashMap<>();

    private SessionManager() {}

    public synchronized void clear() {
        values.clear();
    }

    /** The explored map a push offered for the robot, kept until the robot takes it. */
    public synchronized void putExploration(String robotSerial, PersistentMap map) {
        // One map per robot serial; a newer offer replaces the older.
        values.put("EXPLORATION_" + robotSerial, map);
    }

    public synchronized PersistentMap getExploration(String robotSerial) {
        // null when no map is kept for that serial.
        return (PersistentMap) values.get("EXPLORATION_" + robotSerial);
    }

    public synchronized void removeExploration(String robotSerial) {
        values.remove("EXPLORATION_" + robotSerial);
    }
}
