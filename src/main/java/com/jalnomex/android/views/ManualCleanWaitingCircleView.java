/*
 * Draws a waiting wheel: a thin full ring in the dark primary colour, with a thick round-capped
 * arc over it whose sweep follows perc as a percentage. init builds both paints, using the color
 * field for the arc. draw sizes the ring from the measured width and height each pass. setColor
 * and setPerc change the state and call invalidate so the view redraws.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.utils.DisplayUtils;

/**
 * View that draws a waiting wheel as a progress arc over a thin full circle.
 */
public final class ManualCleanWaitingCircleView extends View {
    private int mBorderWidth;

    private Paint mPaint;

    private Paint mPaintThick;

    /**
     * Read from resources in a field initializer, which runs before init copies it into mPaint.
     */
    private int color = getResources().getColor(R.color.manual_drive_waiting_wheel_color);

    private final RectF fBounds = new RectF();

    /**
     * Percentage of the full circle that the arc covers. A new view shows a half circle until
     * setPerc changes this.
     */
    private float perc = 50.0f;

    public ManualCleanWaitingCircleView(final Context context) {
        this(context, null);
        init();
    }

    public ManualCleanWaitingCircleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public ManualCleanWaitingCircleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private final void init() {
        mBorderWidth = DisplayUtils.dpToPx(getContext(), 15);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(color);

        mPaintThick = new Paint();
        mPaintThick.setAntiAlias(true);
        mPaintThick.setStyle(Paint.Style.STROKE);
        mPaintThick.setStrokeCap(Paint.Cap.BUTT);
        mPaintThick.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        mPaintThick.setColor(getResources().getColor(R.color.color_primary_dark));
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        // The bounds are inset by half the stroke width plus 0.5 so the thick stroke stays inside
        // the view: with a border of 30 and a width of 200, left is 15.5 and right is 184.5.
        fBounds.left = (0.0f + (((float) mBorderWidth) / 2.0f)) + 0.5f;
        fBounds.right = (((float) getMeasuredWidth()) - (((float) mBorderWidth) / 2.0f)) - 0.5f;
        fBounds.top = (0.0f + (((float) mBorderWidth) / 2.0f)) + 0.5f;
        fBounds.bottom = (((float) getMeasuredHeight()) - (((float) mBorderWidth) / 2.0f)) - 0.5f;

        // Converts the percentage to degrees, so 25 gives 90 and 100 gives a full 360.
        float angle = (360.0f * perc) / 100;
        canvas.save();
        // Rotating by -90 about the centre moves angle 0 to the top, so the arc starts at twelve
        // o'clock and grows clockwise; restore undoes the rotation for later drawing.
        canvas.rotate(-90.0f, ((float) getMeasuredWidth()) / 2.0f, ((float) getMeasuredHeight()) / 2.0f);
        // The thin full ring is drawn first so the arc paints over it.
        canvas.drawArc(fBounds, 0.0f, 360.0f, false, mPaintThick);
        canvas.drawArc(fBounds, 0.0f, angle, false, mPaint);
        canvas.restore();
    }

    public final int getColor() {
        return color;
    }

    public final float getPerc() {
        return perc;
    }

    public final void setColor(final int color) {
        this.color = color;
        // Only the arc paint takes the new colour; the thin ring keeps its own colour.
        mPaint.setColor(color);
        invalidate();
    }

    public final void setPerc(final float perc) {
        this.perc = perc;
        invalidate();
    }
}
