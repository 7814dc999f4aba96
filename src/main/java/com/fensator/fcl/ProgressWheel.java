package com.fensator.fcl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan's wheel: a rim with an arc on it that turns while isSpinning.
 */
public class ProgressWheel extends View {

	public boolean isSpinning = false;

	/** Where the arc starts, in degrees from the top. */
	private int progress = 0;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circle = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {

		super(context, attrs);

		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(0xFFBDBDBD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(0xFF2E7D32);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// A stroke of an eighth of the shorter side, inset by one stroke: an 80x80 view gets a 10
		// px stroke on the oval from 10 to 70.
		float stroke = Math.min(getWidth(), getHeight()) / 8f;

		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		circle.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

		canvas.drawArc(circle, 0, 360, false, rimPaint);
		// drawArc counts 0 degrees from three o'clock, so the -90 puts progress 0 at the top; the
		// arc covers a quarter turn.
		canvas.drawArc(circle, progress - 90, 90, false, barPaint);

		if (isSpinning) {

			// 10 degrees every 30 ms makes one turn in 36 frames, about 1.1 s; the modulo keeps
			// progress within 0 to 359.
			progress = (progress + 10) % 360;
			// Redraws go on only while isSpinning, so the invalidate in stopSpinning draws one
			// last frame and ends the loop.
			postInvalidateDelayed(30);
		}
	}

	public void spin() {

		isSpinning = true;
		invalidate();
	}

	public void stopSpinning() {

		isSpinning = false;
		invalidate();
	}

	/** Puts the arc back to its start. */
	public void resetCount() {

		progress = 0;
		invalidate();
	}
}
