/*
 * A text span that draws its characters over a rounded rectangle in the given color, with 12 px of
 * padding on each side. getSize reports the text width plus 24, so the layout reserves room for
 * that padding.
 */
package com.britevik.tihaishastralite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedTagSpan extends ReplacementSpan {
    private int backgroundColor;

	/**
	 * @param backgroundColor_
	 */
	public RoundedTagSpan(int backgroundColor_) {
		super();
		backgroundColor = backgroundColor_;
	}

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {

        // A copy of the paint is used, so setting the fill color leaves the text paint unchanged.
        Paint rectPaint = new Paint(paint);

        float width = paint.measureText(text.subSequence(start, end)
                .toString());

        int paddingLeft = 12;
        int paddingRight = 12;
        // The rectangle fills the line from top to bottom, and its corner radius is 16.
        RectF rect = new RectF(x, top, x + width + paddingLeft + paddingRight,
                bottom);
        rectPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, 16, 16, rectPaint);

        canvas.drawText(text, start, end, x + paddingLeft, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        float size = paint.measureText(text.subSequence(start, end)
                .toString());

        int paddingLeft = 12;
        int paddingRight = 12;

        return (int) (size + paddingLeft + paddingRight);
    }
}
