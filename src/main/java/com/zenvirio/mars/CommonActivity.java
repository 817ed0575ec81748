/*
 * Single-fragment host: the launching intent supplies the fragment class, its arguments and an
 * optional title. The title bar follows the fragment's title and back setting.
 */
package com.zenvirio.mars;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Hosts the one fragment named in its intent ("_CLASS", with "_ARGS" and "_TITLE"). Back asks the
 * fragment's handleBack() first.
 */
public class CommonActivity extends BaseActivity {

	private BaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the activity is recreated, the fragment manager restores the page itself, so the
		// existing fragment is reused and not added a second time.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (current instanceof BaseFragment) {
			fragment = (BaseFragment) current;
		} else {
			// A missing "_CLASS" extra throws NullPointerException, and a class that is not a
			// BaseFragment fails the cast.
			fragment = (BaseFragment) Fragment.instantiate(this,
					((Class<?>) getIntent().getSerializableExtra("_CLASS")).getName(),
					getIntent().getBundleExtra("_ARGS"));
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
		String title = getIntent().getStringExtra("_TITLE");
		// An empty intent title falls back to the fragment's getTitle, and null from both hides
		// the bar.
		setTitleText(TextUtils.isEmpty(title) ? fragment.getTitle() : title);
		setBackVisible(fragment.isBackEnabled());
	}

	@Override
	public void onBackPressed() {
		if (fragment == null || !fragment.handleBack()) {
			super.onBackPressed();
		}
	}

	public void closeFragment(Fragment f) {
		finish();
	}
}
