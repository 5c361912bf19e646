/*
 * Draws a two-tone background: the whole view is filled with the app background colour, then a
 * grey right triangle is drawn over the lower-left half. init builds both paints once from every
 * constructor, and onDraw reuses them on each pass.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jalnomex.android.R;

public class TriangleBackgroundView extends View {
	Paint paint;
    Paint bgPaint;

	private void init() {
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStyle(Paint.Style.FILL);
		// A fill-style paint with anti-aliasing, so the triangle's diagonal edge is smoothed.
		paint.setColor(getResources().getColor(R.color.triangle_command_bg_gray));

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getResources().getColor(R.color.app_bg_color));
	}
	
	public TriangleBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TriangleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TriangleBackgroundView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Only delegates, so the size comes from the standard View measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the measured size as the drawing bounds for both the rectangle and the triangle.
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

        //square Background
        canvas.drawRect(0,0,width,height,bgPaint);

        //triangle
		Path path = new Path();
		// The corners are bottom-left, bottom-right and top-left. For a 200x100 view that is
		// (0,100), (200,100) and (0,0), so the upper-right half stays the background colour.
		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(0, 0);
		path.lineTo(0, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
