/*
 * Draws one filled circle whose diameter is the view height, placed along the width according to
 * progress.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A marker that stands over the progress bar at the progress, 0 to 100.
 */
public class AutoProgressIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public AutoProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffff6e42);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		// Only the upper end is clamped; for example, height 20, width 220 and progress 50 give r
		// = 10 and x = 10 + 200*50/100 = 110.
		float x = r + (getWidth() - 2 * r) * Math.min(progress, 100) / 100f;
		canvas.drawCircle(x, r, r, paint);
	}
}
