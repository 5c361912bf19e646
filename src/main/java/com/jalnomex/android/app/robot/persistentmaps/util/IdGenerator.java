package com.jalnomex.android.app.robot.persistentmaps.util;

import java.util.UUID;

/** Ids for boundaries drawn on the phone, unique among a plan's boundaries. */
public final class IdGenerator {
    private IdGenerator() {
    }

    /**
     * A random version-4 UUID string: 36 characters, hex digits grouped 8-4-4-4-12.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
