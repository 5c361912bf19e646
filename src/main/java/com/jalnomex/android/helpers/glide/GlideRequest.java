package com.jalnomex.android.helpers.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

/**
 * An image URL that Glide caches under a key of its own, e.g. the floor plan's id, so a plan's image
 * stays cached whatever its URL carries.
 */
public class GlideRequest extends GlideUrl {
    private final String cacheKey;

    public GlideRequest(String url, String cacheKey, Headers headers) {
        // Glide needs non-null headers, so none means its default set.
        super(url, headers != null ? headers : Headers.DEFAULT);
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // With no key of its own, Glide's key applies, which is the URL string.
        return cacheKey != null ? cacheKey : super.getCacheKey();
    }
}
