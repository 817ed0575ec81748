/*
 * A plain LinearLayout that layout XML can inflate through its two-argument constructor. It also
 * declares OnStateChangeListener, a callback that carries one int state.
 */
package com.zenvirio.mars.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout that tells a listener when its state changes.
 */
public class LinearLayoutView extends LinearLayout {

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	public LinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
