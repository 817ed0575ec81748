/*
 * Tests the settings page while logged in. It checks dialling and each row's link, the share text
 * with its invite parameter, and event 51 on back. Logout works only after confirmation: it logs
 * event 57, forgets the user and the chat user, closes the page and updates an already open
 * account page.
 */
package com.zenvirio.mars;

import android.content.Intent;
import android.view.View;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zenvirio.mars.ui.MainActivity;
import com.zenvirio.mars.ui.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.UserManager;

import static org.junit.Assert.*;

public class SettingTest extends ScreenTest {

	@Test
	public void rowsOpenTheirPagesAndBackRecords51() {
		login();
		SettingFragment page = open(SettingFragment.class, null);
		View v = page.getView();
		// The hotline row uses the same call popup as customer service, with the same number.
		dial(v, R.id.rel_telephone_2, "400-000-0002");
		click(v, R.id.rel_personal_msg);
		assertEquals("CustomerServiceFragment", started());
		click(v, R.id.rel_attention);
		assertEquals(site("client/attention"), started());
		click(v, R.id.rel_commom_question);
		assertEquals(site("client/commonQuestion"), started());
		click(v, R.id.rel_more);
		assertEquals(site("client/help"), started());
		click(v, R.id.rel_recommon_friend);
		// The recommend row opens the share dialog, and index 0 is WeChat. The text ends with the
		// invite parameter, which here is 10001.
		Intent shared = share(0);
		assertEquals("com.tencent.mm", shared.getPackage());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("送你一个2188元红包 ") && text.endsWith("#/index?param=10001"));

		// Event 51 appears only after the title's back tap, not from any of the rows above.
		assertFalse(logged("51"));
		click(v, R.id.title_left);
		assertTrue(logged("51"));
		assertTrue(page.getActivity().isFinishing());
	}

	@Test
	public void logoutAfterConfirmForgetsUserAndRefreshesAccountPage() throws Exception {
		login();
		// A chat user is set up front so the test can check that logout clears it.
		YSFUserInfo chat = new YSFUserInfo();
		chat.userId = UserManager.getPhone();
		Unicorn.setUserInfo(chat);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		View account = home.get().getWindow().getDecorView();
		// The parent view is gone while logged in and must turn visible after logout without
		// reopening the activity.
		assertEquals(View.GONE, account.findViewById(R.id.parent).getVisibility());
		SettingFragment page = open(SettingFragment.class, null);
		click(page.getView(), R.id.person_logout);
		assertEquals("你确定要退出吗?", text(dialog(), R.id.dialog_message));
		// Cancel must leave the user logged in and log no event 57.
		click(dialog(), R.id.dialog_cancel);
		assertTrue(UserManager.isLogin());
		assertFalse(logged("57"));

		click(page.getView(), R.id.person_logout);
		View confirm = dialog();
		click(confirm, R.id.dialog_confirm);
		assertTrue(logged("57"));
		assertFalse(UserManager.isLogin());
		// After logout the user id reads 0, the chat user is null and the confirm dialog has
		// closed.
		assertEquals(0, UserManager.getUserId());
		assertNull(chatUser());
		assertFalse(confirm.isShown());
		assertTrue(page.getActivity().isFinishing());
		// The already running MainActivity updates itself: the parent view shows and the total
		// reads "--".
		assertEquals("account page shows logged out", View.VISIBLE, account.findViewById(R.id.parent).getVisibility());
		assertEquals("--", text(account, R.id.resource_total_text));
		home.destroy();
	}
}
