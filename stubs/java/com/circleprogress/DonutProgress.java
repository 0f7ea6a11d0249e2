/*
 * Stand-in for DonutProgress of the circle-progress view library (com.circleprogress), which no
 * registry here serves: a ring that fills clockwise from the top as the progress goes from 0 to
 * 100, with the percentage in the middle.
 */
package com.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
	private int progress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The attributes go only to View here, so colours, stroke width and text size are fixed below;
	 * the library's DonutProgress reads its own styled attributes (such as finished and unfinished
	 * colours) from them.
	 */
	public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.rgb(0x42, 0x91, 0x6E));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 0..100; values outside are clamped. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		ringPaint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		ring.set(left, top, left + size - stroke, top + size - stroke);
		ringPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawArc(ring, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.rgb(0x42, 0x91, 0x6E));
		canvas.drawArc(ring, -90, progress * 3.6f, false, ringPaint);
		textPaint.setTextSize(size / 5f);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f,
				textPaint);
	}
}
