/*
 * Sets app-wide Glide defaults so that any request not overriding the format decodes bitmaps
 * preferring RGB_565. That format takes 2 bytes per pixel instead of ARGB_8888's 4, at the cost of
 * alpha where the image allows.
 */
package com.jalnomex.android.helpers.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.internal.Intrinsics;

public final class GlideConfiguration extends AppGlideModule {
  @Override
  public void applyOptions(final Context context, final GlideBuilder builder) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(builder, "builder");
    builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
  }
}
