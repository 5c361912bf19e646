/*
 * Reads a text asset, trying first the folder named by the device language from LocaleProvider and
 * then the default path. If both reads fail it logs the error and returns "", so callers cannot
 * tell a missing file from an empty one.
 */
package com.jalnomex.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file of the app's assets in the device's language, else the default file. */
public final class LocalizedFileReader {
    public static final LocalizedFileReader INSTANCE = new LocalizedFileReader();

    private LocalizedFileReader() {}

    /** Reads assets/<language>/<fileName> when there is one, else assets/<defaultFileName>. */
    public static String readFile(String fileName, String defaultFileName, Context context) {
        try {
            // Any IOException here, a missing file included, falls through to the default file.
            return read(context, LocaleProvider.getLanguage() + "/" + fileName);
        } catch (IOException e) {
            try {
                return read(context, defaultFileName);
            } catch (IOException ex) {
                AppLogger.error("LocalizedFileReader", "Cannot read " + defaultFileName, ex);
                return "";
            }
        }
    }

    private static String read(Context context, String path) throws IOException {
        // The try-with-resources closes the asset stream even when a read throws.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after every byte is gathered, so a multi-byte UTF-8
            // character split across two 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        }
    }
}
