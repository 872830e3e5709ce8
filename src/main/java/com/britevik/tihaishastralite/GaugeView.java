package com.britevik.tihaishastralite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the tihai's start position, in matras from the first beat of the cycle, as a bar that
 * fills across one tintal cycle.
 */
public class GaugeView extends View {
	private static final float CYCLE_MATRAS = 16.0f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float value;

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTargetValue(float value) {
		this.value = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.rgb(230, 81, 0));
		canvas.drawRect(0, 0, getWidth() * Math.min(value / CYCLE_MATRAS, 1.0f), getHeight(), paint);
	}
}
