/*
 * Shows the activity_hint_toast layout and finishes itself when its hint_root view is tapped, so
 * the screen beneath it returns.
 */
package com.zenvirio.mars.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenvirio.mars.R;

/**
 * The hint shown once after the first registration; a tap closes it.
 */
public class HintToastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_toast);
		// The listener goes on hint_root, so a tap anywhere in that view closes the hint.
		findViewById(R.id.hint_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
