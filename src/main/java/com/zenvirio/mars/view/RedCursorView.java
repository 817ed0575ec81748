/*
 * Draws a filled bar one tab wide at the fractional tab position set through setPosition.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The red cursor under two tabs; it follows the pager as it is swiped.
 */
public class RedCursorView extends View {

	private static final int TABS = 2;
	private final Paint paint = new Paint();
	private float position;

	public RedCursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffff534c);
	}

	/** position plus the fraction of the swipe towards the next page. */
	public void setPosition(int position, float offset) {
		this.position = position + offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) TABS;
		// Width 400 gives w = 200, and position 0.5 draws from 100 to 300, halfway between the two
		// tabs.
		canvas.drawRect(position * w, 0, position * w + w, getHeight(), paint);
	}
}
