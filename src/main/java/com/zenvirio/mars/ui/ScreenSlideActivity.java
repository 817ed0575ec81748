/*
 * Decides on launch whether to show the guide by comparing the stored "SLIDE_VERSION" with
 * AppConfig.version. On a match it opens home and closes at once. Otherwise a three-page pager
 * shows ScreenSlidePageFragment pages that share one enter listener. enterApp records the version,
 * opens home and finishes.
 */
package com.zenvirio.mars.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.fragment.ScreenSlidePageFragment;

import unnamed.AppConfig;
import unnamed.PrefsStore;
import unnamed.ProjectNavigator;

/**
 * The launcher: three guide pages, a tap on the last enters the app. Once the guide of this
 * version was seen, it goes straight home.
 */
public class ScreenSlideActivity extends FragmentActivity {

	private static final int PAGES = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Storing the version rather than a flag makes the guide appear again whenever
		// AppConfig.version changes.
		if (AppConfig.version.equals(PrefsStore.getInstance().get("SLIDE_VERSION", ""))) {
			ProjectNavigator.openHome(this);
			// Returning right after finish keeps the guide layout from being built for an activity
			// that is already closing.
			finish();
			return;
		}
		setContentView(R.layout.activity_screen_slide);
		final View.OnClickListener enter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pages keep this listener in a static field: after a rotation, restored pages
				// hold the one of the old activity, so the guide is taken from the tapped view.
				((ScreenSlideActivity) v.getContext()).enterApp();
			}
		};
		((ViewPager) findViewById(R.id.guide_pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The adapter may ask for a page again after it has dropped one, and each call
				// builds a fresh page with the same listener.
				return ScreenSlidePageFragment.newInstance(position, enter);
			}

			@Override
			public int getCount() {
				return PAGES;
			}
		});
	}

	public void enterApp() {
		// The version is saved before leaving, so the next launch skips the guide.
		PrefsStore.getInstance().put("SLIDE_VERSION", AppConfig.version);
		ProjectNavigator.openHome(this);
		finish();
	}
}
