/*
 * Draws a filled pie wedge coloured by a sweep gradient inside a square at the top-left of the
 * view. The wedge's angle follows percentage. Callers set percentage, colors or paint, and onDraw
 * rebuilds the gradient and the wedge from them on every pass. init gives the view a fill-style
 * paint.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public final class RingView extends View {
    public Paint paint;

    /**
     * Start and end colours of the gradient. The array must have exactly two entries to match the
     * two positions passed to the SweepGradient in onDraw.
     */
    private int[] colors = {0xffff0000, 0xff0000ff};

    private double percentage;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startAngle = 0.0f;
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // The side of the square is the smaller of width and height, so 300 by 200 gives 200.
        if (measuredWidth < measuredHeight) {
            measuredHeight = measuredWidth;
        }
        if (percentage > 0) {
            // The angle is 3.6 times the percentage, so 100 gives the full 360 degrees.
            startAngle = (float) (3.6 * percentage);
        }
        // A zero or negative percentage still draws a 1-degree sliver.
        if (startAngle <= 0) {
            startAngle = 1.0f;
        }
        RectF rectF = new RectF(0.0f, 0.0f, (float) measuredHeight, (float) measuredHeight);
        // The centre uses integer halving, so a side of 201 puts it at 100. Positions 0 and 1
        // spread the two colours once around the full turn.
        SweepGradient sweepGradient = new SweepGradient((float) (measuredHeight / 2), (float) (measuredHeight / 2), colors, new float[]{0.0f, 1.0f});
        paint.setShader(sweepGradient);
        canvas.save();
        // Rotating by -90 moves angle 0 to the top. The gradient is drawn under the same rotation,
        // so its first colour also starts at the top.
        canvas.rotate(-90.0f, (float) (measuredHeight / 2), (float) (measuredHeight / 2));
        // With useCenter true and the fill style, the arc is closed to the centre, which gives a
        // solid wedge rather than a thin arc.
        canvas.drawArc(rectF, 0.0f, startAngle, true, paint);
        canvas.restore();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.FILL);
    }

    public final int[] getColors() {
        return colors;
    }

    public final Paint getPaint() {
        return paint;
    }

    public final double getPercentage() {
        return percentage;
    }

    public final void setColors(int[] colors) {
        this.colors = colors;
    }

    public final void setPaint(Paint paint) {
        this.paint = paint;
    }

    public final void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public RingView(Context context) {
        super(context);
        init();
    }

    public RingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public RingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }
}
