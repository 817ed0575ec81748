/*
 * Robolectric tests of the page shown after registration. Each test opens the page through
 * ProjectNavigator with an action JSON, or with none. It then reads the page's texts and taps its
 * buttons. Finally it checks the intents started, the clipboard, the toasts, and whether the page
 * is finishing. The shared page field always holds the activity from the latest open call, so
 * every isFinishing check refers to the page opened most recently.
 */
package com.zenvirio.mars.personal;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvirio.mars.PageTest;
import com.zenvirio.mars.R;

import org.junit.Test;

import unnamed.ProjectNavigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The registration success page (LoginSuccessFragment). */
public class LoginSuccessTest extends PageTest {

	/**
	 * Host activity of the most recent open; each call to open replaces it.
	 */
	private Activity page;

	/** Opens the page as the login page does, with the ActionTools JSON. */
	private View open(String actionJson) {
		// The navigator starts an intent; nextStarted takes that intent and host turns it into the
		// running activity whose root view is returned.
		ProjectNavigator.openLoginSuccess(app, actionJson);
		page = host(nextStarted());
		return page.getWindow().getDecorView();
	}

	@Test
	public void showsTheConfigTextsAndTheMainButtonOpensTheGuideProject() {
		View v = open("{\"id\":101,\"url\":\"https://wap.finance.example/act/novice\",\"text\":\"注册并领取68元新手礼包\"}");
		assertEquals("注册并领取68元新手礼包", text(v, R.id.tv_title));
		assertEquals("68元新手礼包", text(v, R.id.tv_big_present));
		assertEquals("您已获得68元新手礼包", text(v, R.id.tv_register_success_get_present));
		assertEquals("新手专享 年化15%", text(v, R.id.tv_high_percent));
		assertEquals("立即投资新手标", text(v, R.id.tv_success_bid));
		click(v, R.id.tv_success_bid);
		// With a non-zero id, the button opens the project page under the site base from the
		// system property, not the url given in the JSON.
		assertEquals(System.getProperty("mars.site.base") + "project/101", nextStarted().getDataString());
		assertFalse(page.isFinishing());
		// The page closes only after a delay: it is still open right after the tap and finishing
		// once 200 ms have passed.
		wait(200);
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutAProjectTheButtonOpensTheGuideUrlAndWithoutDataItGoesBack() {
		// An id of 0 means there is no project, so the tap falls back to a view intent for the
		// JSON url.
		View v = open("{\"id\":0,\"url\":\"https://wap.finance.example/act/novice\",\"text\":\"注册\"}");
		click(v, R.id.tv_success_bid);
		Intent guide = nextStarted();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals("https://wap.finance.example/act/novice", guide.getDataString());

		// With null JSON the title falls back to its default, and the main button starts nothing
		// and only closes the page; an empty string behaves the same for the finish button.
		v = open(null);
		assertEquals("注册成功", text(v, R.id.tv_title));
		click(v, R.id.tv_success_bid);
		assertNull(nextStarted());
		assertTrue(page.isFinishing());
		click(open(""), R.id.tv_finish);
		assertTrue(page.isFinishing());
	}

	@Test
	public void wechatRowCopiesTheAccountAndOpensWechatLater() {
		View v = open(null);
		click(v, R.id.ll_wechat);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("示例金融", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("微信公众号已复制，马上为您跳转至微信", toast());
		// The launch is delayed: nothing has started at 1400 ms, and the launcher intent is there
		// by 1600 ms.
		wait(1400);
		assertNull(nextStarted());
		wait(200);
		assertEquals("com.tencent.mm/.ui.LauncherUI", nextStarted().getComponent().flattenToShortString());

		// With activity checks on, the launcher intent cannot resolve, so the page shows a failure
		// toast instead of leaving.
		shadowOf(app).checkActivities(true); // WeChat is not installed
		click(v, R.id.ll_wechat);
		wait(1600);
		assertEquals("打开微信失败", toast());
	}
}
