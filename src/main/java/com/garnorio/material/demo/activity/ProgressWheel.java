package com.garnorio.material.demo.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading wheel: an arc in the bar color that turns while the view shows, once spin() is called.
 */
public class ProgressWheel extends View {

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private boolean spinning;
	private float angle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(0xFF5588FF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public int getBarColor() {
		return barPaint.getColor();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = barPaint.getStrokeWidth();
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(rect, angle, 90, false, barPaint);
		if (spinning) {
			// next frame: a view that is gone is not drawn, so the turning stops with it
			angle = (angle + 10) % 360;
			postInvalidateDelayed(30);
		}
	}
}
