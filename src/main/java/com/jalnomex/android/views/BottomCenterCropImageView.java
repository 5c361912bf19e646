/*
 * Keeps the image filling the padded view area while pinning it to the view's bottom edge.
 * setFrame scales the drawable by whichever axis needs the larger factor, works out the scaled
 * height, and raises the frame's top by however much that height exceeds the view's height. Left,
 * right and bottom are passed through unchanged.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCenterCropImageView extends ImageView {

    public BottomCenterCropImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        Drawable d = getDrawable();

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        int viewWidthWithoutPadding = (r - l) - getPaddingLeft() - getPaddingRight();
        int viewHeightWithoutPadding = (b - t) - getPaddingTop() - getPaddingBottom();

        // Each scale is the padded view size divided by the drawable size. For example, a 100x200
        // drawable in a 300x300 view gives scaleX 3 and scaleY 1.5.
        float scaleX = 1.0f / ((float) drawableWidth / viewWidthWithoutPadding);
        float scaleY = 1.0f / ((float) drawableHeight / viewHeightWithoutPadding);

        // Taking the larger factor makes both axes cover the view. In the example, 3 wins,
        // newHeight is 600 and extraH is 300, so the top moves 300 pixels up.
        float maxScale = (scaleX > scaleY) ? scaleX : scaleY;
        int newHeight = (int) (maxScale * drawableHeight);

        // shift the top up so the scaled image stays anchored to the bottom
        int extraH = newHeight - (b - t);

        int newTop = (t) - extraH;
        int newBottom = b;

        return super.setFrame(l, newTop, r, newBottom);
    }
}
