/*
 * Fetches an image into Glide's disk cache without decoding it, and reports the cached file to the
 * callback as a file Uri. GlideRequest supplies the cache key, so a repeated key reuses the stored
 * file whatever the URL.
 */
package com.jalnomex.android.helpers.glide;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.callback.Callback;

import java.io.File;

/** Downloads images into Glide's disk cache and hands back the cached file. Call on the main thread. */
public class GlideLoader {

    public void downloadImage(String url, String cacheKey, Headers headers, final Callback<Uri> callback) {
        // The application context ties the request to the app's lifetime rather than to one
        // screen.
        Glide.with(NeatoApplication.getAppContext())
                .downloadOnly()
                .load(new GlideRequest(url, cacheKey, headers))
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                        callback.onSuccess(Uri.fromFile(file));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The message names only the URL; Glide's cause of failure is not passed
                        // on.
                        callback.onError("Cannot load " + url);
                    }

                    // Only a File is delivered, so there is nothing to release when Glide clears
                    // the target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
