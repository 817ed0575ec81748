/*
 * Base activity that lays out a shared title bar above a content frame; pages set its title, back
 * arrow and right image button. The left control runs the normal back handling. When a request
 * this activity started returns, the result intent's extras go to every BaseFragment in its
 * fragment manager. Each fragment decides by request code whether the result is its own.
 */
package com.zenvirio.mars;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An activity with a title bar (back, title, right button) above the content frame. Results of
 * the pages it opened go to its fragments' onFragmentResult.
 */
public class BaseActivity extends FragmentActivity {

	private View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		titleBar = findViewById(R.id.title_bar);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** An empty title hides the bar. */
	public void setTitleText(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
		// setTitleText(null), as BaseFragment calls it, hides the bar just as an empty string
		// does.
		titleBar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setBackVisible(boolean visible) {
		findViewById(R.id.title_left).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightVisible(boolean visible) {
		findViewById(R.id.title_right_image).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightButton(int drawableRes, View.OnClickListener listener) {
		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setImageResource(drawableRes);
		right.setOnClickListener(listener);
		right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes above 16 bits were started by a fragment itself and went to it already.
		if ((requestCode & 0xffff0000) != 0) {
			// A code carrying a value in its upper 16 bits, such as 0x00010001, comes back through
			// this early return.
			return;
		}
		// A result that has no intent gives the fragments null extras instead of failing.
		Bundle extras = data == null ? null : data.getExtras();
		// Only fragments in this activity's own manager are asked, not their child fragments, and
		// each one must check requestCode itself.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof BaseFragment) {
				((BaseFragment) f).onFragmentResult(requestCode, resultCode, extras);
			}
		}
	}
}
