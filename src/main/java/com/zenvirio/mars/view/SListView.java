/*
 * Adds nothing to XListView: both constructors pass straight through, so all pull and load
 * behaviour is inherited.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView of a wallet page.
 */
public class SListView extends XListView {

	public SListView(Context context) {
		super(context);
	}

	public SListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
