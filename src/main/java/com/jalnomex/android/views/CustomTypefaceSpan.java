/*
 * A typeface span that puts a given Typeface object on the paint for both measuring and drawing,
 * so text is laid out and drawn in the same font.
 */
package com.jalnomex.android.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(final String family, final Typeface typeface) {
        super(family);
        newType = typeface;
    }

    private final void applyCustomTypeFace(final Paint paint, final Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Style bits that the old paint had but the new typeface lacks are faked: an old
        // BOLD_ITALIC (3) with a NORMAL (0) typeface gives 3, so fake bold and a -0.25 skew are
        // both set.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }
}
