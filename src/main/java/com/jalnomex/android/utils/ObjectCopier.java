/*
 * Makes a deep copy by writing the whole object graph to a byte array with Java serialization and
 * reading it back. Every object reached must be Serializable, or the IOException is rethrown as
 * IllegalStateException.
 */
package com.jalnomex.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Deep copies of Serializable objects; null gives null. */
public final class ObjectCopier {
    private ObjectCopier() {
    }

    public static Object copy(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream flushes its buffered data, which must happen before toByteArray
            // reads the bytes below.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
