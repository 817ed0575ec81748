/*
 * Draws a progress ring: a full track oval and an arc from the top whose sweep grows with
 * progress, while setPaintColor recolours only the arc.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey track and an arc for the progress, 0 to 100.
 */
public class Circle extends View {

	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3 dp, which is 6 px at density 2.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(stroke);
		track.setColor(0xffeeeeee);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(stroke);
		arc.setColor(0xffff6e42);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setPaintColor(int color) {
		arc.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = track.getStrokeWidth();
		// The oval is inset by the stroke width so the stroke stays inside the view.
		RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(oval, track);
		// The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives
		// 360*25/100 = 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, arc);
	}
}
