/*
 * Robolectric tests of the launch guide: its three animated pages, the last-page tap that stores
 * the guide version and opens home, the same tap after recreation, the routing of a guide page
 * hosted outside the guide activity, and the text config stored on application start. page() moves
 * the pager to an index and finds the page fragment with that index among the attached fragments.
 */
package com.zenvirio.mars;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zenvirio.mars.ui.MainActivity;
import com.zenvirio.mars.ui.ScreenSlideActivity;
import com.zenvirio.mars.ui.fragment.ScreenSlidePageFragment;
import com.zenvirio.mars.ui.fragment.account.ResourceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.ConfigHelper;
import unnamed.PrefsStore;

import static org.junit.Assert.*;

public class GuideTest extends ScreenTest {

	@Test
	public void guideAnimatesAndLastTapEntersHomeOnce() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher intent must resolve to the guide activity, so a launch enters through it.
		assertEquals(ScreenSlideActivity.class.getName(), launch.getComponent().getClassName());
		ScreenSlideActivity guide = Robolectric.buildActivity(ScreenSlideActivity.class, launch).setup().get();
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide_pager)).getAdapter().getCount());
		ImageView image = null;
		for (int i = 0; i < 3; i++) {
			image = page(guide, i);
			assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
			// Only the last page takes clicks, and each page's AnimationDrawable must be running
			// once its page is shown.
			assertEquals(i == 2, image.hasOnClickListeners());
		}
		image.performClick();
		assertTrue(guide.isFinishing());
		// The tap records AppConfig.version under "SLIDE_VERSION".
		assertEquals(AppConfig.version, PrefsStore.getInstance().get("SLIDE_VERSION", ""));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		settle();
		// Home opens with ResourceFragment in its content frame.
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResourceFragment);
		home.destroy();

		// With the version stored, a second launch finishes at once without inflating the pager
		// and starts MainActivity.
		ScreenSlideActivity again = Robolectric.buildActivity(ScreenSlideActivity.class, launch).setup().get();
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.guide_pager));
		assertEquals("MainActivity", started());
	}

	private ImageView page(ScreenSlideActivity guide, int index) {
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(index, false);
		settle();
		for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
			// The cast assumes the pager's page fragments are the only fragments attached to the
			// activity.
			if (((ScreenSlidePageFragment) f).getPageIndex() == index) {
				return (ImageView) f.getView().findViewById(R.id.image);
			}
		}
		return null;
	}

	@Test
	public void lastPageTapAfterRotationClosesTheGuide() {
		ActivityController<ScreenSlideActivity> guide = Robolectric.buildActivity(ScreenSlideActivity.class).setup();
		page(guide.get(), 2);
		// Recreation rebuilds the activity and its fragments, so the last page must get its click
		// listener back for the tap to close the guide.
		guide.recreate();
		settle();
		page(guide.get(), 2).performClick();
		assertTrue(guide.get().isFinishing());
		assertEquals("MainActivity", started());
	}

	@Test
	public void failedPageInOtherHostRoutesByPrefs() {
		PrefsStore prefs = PrefsStore.getInstance();
		// Routing follows prefs: with "IS_FIRST" unset the pad opens with type 1, once it is false
		// with type 3, and once "SUDOKO_PWD" is set it goes home with no type (0); the first call
		// also stores the guide version.
		assertEquals("SudokuUnlockActivity1", failPage());
		assertEquals(AppConfig.version, prefs.get("SLIDE_VERSION", ""));
		prefs.put("IS_FIRST", false);
		assertEquals("SudokuUnlockActivity3", failPage());
		prefs.put("SUDOKO_PWD", "048");
		assertEquals("MainActivity0", failPage());
	}

	private String failPage() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, ScreenSlidePageFragment.newInstance(3, null)).commitNow();
		assertTrue(host.isFinishing());
		Intent next = nextStarted();
		String cls = next.getComponent().getClassName();
		// Joins the simple class name with the "_TYPE" extra, e.g. "MainActivity0" when no type
		// was sent.
		return cls.substring(cls.lastIndexOf('.') + 1) + next.getIntExtra("_TYPE", 0);
	}

	@Test
	public void appStartStoresTextConfig() {
		// Emptying the stored config first means the asserted description can only come from what
		// onCreate stores.
		PrefsStore.getInstance().put("text_config_key", "");
		app.onCreate();
		settle();
		assertEquals("邀请好友注册，双方各得50元抵扣券", ConfigHelper.getTextConfig().getInviteFriendDesc());
	}
}
