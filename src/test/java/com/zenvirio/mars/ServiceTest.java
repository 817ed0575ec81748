/*
 * Covers the share page and the customer-service page. The tests check a fresh share dialog per
 * tap, the rows' links and dialling, the login gate in front of online chat, and the unread badge
 * that follows Unicorn's count only while the page exists.
 */
package com.zenvirio.mars;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.zenvirio.mars.ui.fragment.ShareFragment;
import com.zenvirio.mars.ui.fragment.mine.CustomerServiceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.ProjectNavigator;

import static org.junit.Assert.*;

public class ServiceTest extends ScreenTest {

	@Test
	public void sharePageOpensFreshPopupEachTap() {
		View v = open(ShareFragment.class, null).getView();
		// Each tap must build a new dialog. The first is dismissed once a platform is chosen, and
		// the second tap gives a different instance.
		click(v, R.id.share_button);
		Dialog first = ShadowDialog.getLatestDialog();
		// Index 2 is Weibo. The shared text ends with the site base plus "app".
		Intent weibo = share(2);
		assertEquals("com.sina.weibo", weibo.getPackage());
		assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + AppConfig.siteBase() + "app"));
		assertFalse(first.isShowing());
		click(v, R.id.share_button);
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertEquals("com.tencent.mobileqq", share(3).getPackage());
	}

	@Test
	public void customerServiceRows() throws Exception {
		CustomerServiceFragment page = open(CustomerServiceFragment.class, null);
		View v = page.getView();
		click(v, R.id.rel_commom_question);
		assertEquals(site("client/commonQuestion"), started());
		dial(v, R.id.custormer_service_tel, "400-000-0002");
		// Logged out, the online-service row opens LoginFragment2 with IS_LOGIN true instead of
		// the chat.
		click(v, R.id.Online_Service);
		Intent login = nextStarted();
		assertEquals("LoginFragment2", ((Class<?>) login.getSerializableExtra("_CLASS")).getSimpleName());
		assertTrue(login.getBundleExtra("_ARGS").getBoolean("IS_LOGIN"));

		// After login the same row starts the chat with ACTION_VIEW. It carries the phone as user
		// id, and the user info holds JSON with real name and mobile phone fields.
		login();
		click(v, R.id.Online_Service);
		Intent chat = nextStarted();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("13800000001", chat.getStringExtra(Unicorn.EXTRA_USER_ID));
		assertEquals("理财", chat.getStringExtra(Unicorn.EXTRA_SOURCE_TITLE));
		String data = chatUser().data;
		assertTrue(data, data.contains("\"real_name\"") && data.contains("张小明") && data.contains("\"mobile_phone\""));
	}

	@Test
	public void unreadBadgeFollowsCountUntilThePageIsGone() {
		// The count is set before the page opens, so the badge must show it on creation and not
		// only on a change.
		Unicorn.setUnreadCount(7);
		ProjectNavigator.startFragment(app, CustomerServiceFragment.class, "", null);
		ActivityController<CommonActivity> page = Robolectric.buildActivity(CommonActivity.class, nextStarted()).setup();
		TextView badge = page.get().findViewById(R.id.msg_red);
		// The ternary turns a hidden badge into "hidden", so a failure shows that rather than
		// stale text.
		assertEquals("7", badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden");
		Unicorn.setUnreadCount(99);
		assertEquals("99", badge.getText().toString());
		// Counts above 99 are capped: 100 shows "99+", while 99 still shows "99". Zero hides the
		// badge.
		Unicorn.setUnreadCount(100);
		assertEquals("99+", badge.getText().toString());
		Unicorn.setUnreadCount(0);
		assertEquals(View.GONE, badge.getVisibility());
		Unicorn.setUnreadCount(1);
		assertEquals("1", badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden");
		// Once the page is destroyed the count no longer reaches the badge: setting 0 would hide
		// it, but it stays visible.
		page.pause().stop().destroy();
		Unicorn.setUnreadCount(0);
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
