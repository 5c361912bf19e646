/*
 * While started, a ValueAnimator runs from 0 to 1 every two seconds without end, stores each value
 * in progress and redraws the view. onDraw draws the shape with a half-size growing from zero to
 * half the smaller side and an alpha falling from 255 to 0. Because onDraw runs before the
 * children are drawn, the pulse appears behind them. The animator field is the only started flag,
 * which reset clears.
 */
package com.jalnomex.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a pulse growing and fading behind its children while started: a circle or a
 * square, centred or rising from the bottom edge.
 */
public class PulsatorLayout extends FrameLayout {
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_SQUARE = 1;
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_BOTTOM = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private int shape = SHAPE_CIRCLE;
    private int alignment = ALIGN_CENTER;

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this call the pulse would never be drawn.
        setWillNotDraw(false);
        // The color's alpha is overwritten on each frame in onDraw.
        paint.setColor(0xFF1565C0);
    }

    public void start() {
        if (animator != null) {
            // A second start while running keeps the current animator rather than adding another.
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops the pulse and clears it; start shows it again. */
    public void reset() {
        if (animator != null) {
            // Cancel comes before dropping the reference so that no further update changes
            // progress.
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    public boolean isStarted() {
        return animator != null;
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        // At the bottom alignment the centre sits on the bottom edge, so only the upper half shows
        // and the pulse rises from the edge.
        float cy = alignment == ALIGN_BOTTOM ? getHeight() : getHeight() / 2f;
        // For a 400 by 300 view at progress 0.5, size is 300 / 2 * 0.5 = 75 and alpha is (int)
        // 127.5 = 127.
        float size = Math.min(getWidth(), getHeight()) / 2f * progress;
        paint.setAlpha((int) (255 * (1f - progress)));
        if (shape == SHAPE_SQUARE) {
            canvas.drawRect(cx - size, cy - size, cx + size, cy + size, paint);
        } else {
            canvas.drawCircle(cx, cy, size, paint);
        }
    }
}
