/*
 * Pan-and-zoom image view limited to between a quarter and four times scale; each time an image
 * finishes loading it is reset to one-to-one scale around the current center.
 */
package com.jalnomex.android.app.robot.statistics.maps.details.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * A SubsamplingScaleImageView with fixed zoom limits that shows a loaded image at its original
 * scale.
 */
public final class NeatoStaticMapImageView extends SubsamplingScaleImageView {

  private void initDefaults() {
    setMaxScale(4f);
    // The custom minimum scale type makes the view use the setMinScale value below instead of
    // fitting the image to the view.
    setMinimumScaleType(SCALE_TYPE_CUSTOM);
    setMinScale(0.25f);
  }

  @Override protected void onImageLoaded() {
    super.onImageLoaded();

    setScaleAndCenter(1f, getCenter());
  }

  public NeatoStaticMapImageView(Context context) {
    super(context);
    initDefaults();
  }

  public NeatoStaticMapImageView(Context context, AttributeSet attr) {
    super(context, attr);
    initDefaults();
  }
}
