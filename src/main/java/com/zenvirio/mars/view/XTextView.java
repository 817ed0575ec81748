/*
 * A TextView with only the two-argument constructor, so layout XML can inflate it; it adds no
 * behaviour of its own.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view of the account page.
 */
public class XTextView extends TextView {

	public XTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
