package com.jalnomex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes image files into bitmaps that can be drawn on; null when there is no file or image. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    public static Bitmap decode(File file, int sampleSize) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sampleSize of 4 decodes at a quarter of the width and height. Values below 1 act as 1.
        options.inSampleSize = sampleSize;
        // Mutable, so a Canvas can draw on the result.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
