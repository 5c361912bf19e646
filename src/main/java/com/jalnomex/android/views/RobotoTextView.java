/*
 * A TextView that sets a Roboto asset font from an integer attribute. Both XML constructors read
 * the first RobotoView styleable entry, with a default of -1, and the code-only constructor passes
 * 0. setTypeFace maps 0, 1 and 2 to the regular, light and bold string resources and loads the
 * fonts/ asset with that name. Unmatched values keep the default font.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnomex.android.AttrIds;
import com.jalnomex.android.R;

public class RobotoTextView extends TextView {

  public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // The styled attributes are freed in finally whether or not font loading succeeds.
    final TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

    try {
      final int typefaceValue = attributeArray.getInt(0, -1);
      setTypeFace(context, typefaceValue);
    } finally {
      attributeArray.recycle();
    }
  }

  public RobotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    final TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

    try {
      final int typefaceValue = attributeArray.getInt(0, -1);
      setTypeFace(context, typefaceValue);
    } finally {
      attributeArray.recycle();
    }
  }

  public RobotoTextView(Context context) {
    super(context);
    setTypeFace(context, 0);
  }

  private void setTypeFace(Context context, int typefaceValue) {
    // In the layout editor the font is not loaded, so the preview uses the default typeface.
    if (isInEditMode()) return;

    String fontPath = null;

    switch (typefaceValue) {
      case 0:
        fontPath = context.getResources().getString(R.string.font_roboto);
        break;

      case 1:
        fontPath = context.getResources().getString(R.string.font_roboto_light);
        break;

      case 2:
        fontPath = context.getResources().getString(R.string.font_roboto_bold);
        break;

      default:
        break;
    }

    // A null path means the value was not 0, 1 or 2, so the inherited typeface is left alone.
    if (fontPath != null) {
      // A new Typeface is created from the assets every time this runs; nothing is cached between
      // views.
      final Typeface tface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
      setTypeface(tface);
    }
  }
}
