/*
 * Robolectric tests of the login and registration page, run against the stub server. A test opens
 * the page either from the home activity's account entry or directly through ProjectNavigator. It
 * then types into fields, taps, and drives the main looper. The checks cover toasts, PrefsStore
 * values, UserManager state, broadcasts, logged events and the home page's refreshed figures.
 * Input is only checked after a 200 ms debounce, so each typing step idles past it before any
 * button state is read. The time a code was sent is kept in PrefsStore, which lets a freshly
 * opened page resume a running countdown.
 */
package com.zenvirio.mars.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvirio.mars.PageTest;
import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.HintToastActivity;
import com.zenvirio.mars.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.PrefsStore;
import unnamed.ProjectNavigator;
import unnamed.UserManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login and registration (LoginFragment2). */
public class LoginTest extends PageTest {

	/**
	 * Controller of the home activity when a test starts from it; closeHome tears it down after
	 * each test.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Host activity of the login page opened last, by either fromHome or page.
	 */
	private Activity login;

	/** The home activity with the account page, and the login page its entry opens. */
	private View fromHome(int entry) {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the home page finish its first load before its entry is tapped.
		wait(300);
		home.get().findViewById(entry).performClick();
		login = host(nextStarted());
		return login.getWindow().getDecorView();
	}

	@After
	public void closeHome() {
		// Only the tests that go through fromHome create the home activity, so the other tests
		// leave this null.
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	private View page(boolean isLogin) {
		// isLogin picks login mode when true and register mode when false, as the titles checked
		// in the tests show.
		ProjectNavigator.openLoginOrRegister(app, false, isLogin);
		login = host(nextStarted());
		return login.getWindow().getDecorView();
	}

	/** Types into the field and lets the 200 ms check run. */
	private void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
		// 250 ms clears the 200 ms debounce with a margin.
		idle(250);
	}

	private void idle(int ms) {
		// Advances the paused main looper by the given time so that delayed posts run, then
		// settles whatever they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	@Test
	public void loginFromTheAccountPageSavesTheUserAndRefreshesThePage() {
		String phone = server.registeredPhone();
		View v = fromHome(R.id.xt_login);
		assertEquals("登录", text(v, R.id.tv_title));
		type(v, R.id.login_account, phone);
		// Sending a code stores the phone and the send time, which a later open reads to restore
		// the countdown.
		click(v, R.id.tv_login_code);
		assertEquals("验证码已发送，请注意查收", toast());
		assertEquals(phone, PrefsStore.getInstance().get("REG_ACCOUNT", ""));
		assertTrue(System.currentTimeMillis() - PrefsStore.getInstance().get("REG_TIME", 0L) < 5000);
		// The countdown starts at 60 s with its button disabled, so no second code can be asked
		// for meanwhile.
		assertEquals("60s", text(v, R.id.login_get_code));
		assertFalse(v.findViewById(R.id.login_get_code).isEnabled());
		type(v, R.id.login_code, server.lastCode(phone));
		click(v, R.id.login_login);

		assertTrue(UserManager.isLogin());
		assertEquals(phone, UserManager.getPhone());
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		// The login broadcast is the first one sent in the test; after it, the home page reloads
		// the account total from the server.
		assertEquals("cn.stlc.app.login.success", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("19,842.97", text(home.get().getWindow().getDecorView(), R.id.resource_total_text));
		assertTrue(events().contains("event=login_confirm"));
	}

	@Test
	public void newNumberRegistersOpensTheSuccessPageAndTheHintOnce() {
		View v = fromHome(R.id.xt_login);
		// Switching to register mode hides the switch link, changes the title and the main button,
		// and shows the agreement row.
		click(v, R.id.ll_go_register);
		assertEquals(View.GONE, v.findViewById(R.id.ll_go_register).getVisibility());
		assertEquals("注册", text(v, R.id.tv_title));
		assertEquals("注册并领取68元新手礼包", text(v, R.id.login_login));
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_agree).getVisibility());
		type(v, R.id.login_account, "13900000001");
		click(v, R.id.tv_login_code);
		type(v, R.id.login_code, server.lastCode("13900000001"));
		click(v, R.id.login_login);

		assertEquals("注册成功", toast());
		assertTrue(events().contains("event=register_confirm"));
		// The success page is started with the guide data from the server, passed as a JSON string
		// under _DATA inside the _ARGS bundle.
		Intent success = nextStarted();
		JSONObject data = JSON.parseObject(success.getBundleExtra("_ARGS").getString("_DATA"));
		assertEquals(101, data.getIntValue("id"));
		assertEquals("https://wap.finance.example/act/novice", data.getString("url"));
		assertEquals("注册并领取68元新手礼包", data.getString("text"));
		assertFalse(login.isFinishing());
		// The login page closes 200 ms after it starts the success page, not at once.
		idle(200);
		assertTrue(login.isFinishing());
		assertEquals("0.00", text(home.get().getWindow().getDecorView(), R.id.resource_wallet_text));

		// The hint activity opens on the first resume of home after registering and not on the
		// next one, so it is shown only once.
		home.pause().resume();
		idle(300);
		assertEquals(HintToastActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.pause().resume();
		idle(300);
		assertNull(nextStarted());
	}

	@Test
	public void lengthsAreCheckedAfterTheDebounceAndBadInputIsRefused() {
		View v = page(true);
		TextView getCode = v.findViewById(R.id.tv_login_code);
		type(v, R.id.login_account, "1380000000");
		assertFalse(getCode.isEnabled());
		((EditText) v.findViewById(R.id.login_account)).setText("13800000001");
		idle(150);
		assertFalse(getCode.isEnabled());
		idle(100);
		assertTrue(getCode.isEnabled());

		type(v, R.id.login_account, "1380000000");
		// A ten-digit number is refused with a toast, and no code reaches the server.
		click(v, R.id.tv_login_code); // opens the code entry, whose button asks for a code
		assertEquals("请输入正确的手机号码", toast());
		assertNull(server.lastCode("1380000000"));
		// An eleven-digit number that does not start with 1 is refused as well, and the refusal is
		// logged as an event.
		type(v, R.id.login_account, "23800000001");
		click(v, R.id.login_get_code);
		assertEquals("请输入正确的手机号码", toast());
		assertTrue(events().contains("msg=请输入正确的手机号码"));
		assertTrue(v.findViewById(R.id.login_get_code).isEnabled()); // no code sent, no countdown

		type(v, R.id.login_account, "13800000001");
		click(v, R.id.login_get_code);
		// "12345 " has six characters, so the button turns on, but the code is refused locally as
		// malformed.
		type(v, R.id.login_code, "12345 ");
		assertTrue(v.findViewById(R.id.login_login).isEnabled());
		click(v, R.id.login_login);
		assertEquals("请输入正确的验证码", toast());
		// Picks a six-digit code that surely differs from the one sent, so that the server rejects
		// it.
		String wrong = server.lastCode("13800000001").equals("000000") ? "000001" : "000000";
		type(v, R.id.login_code, wrong);
		click(v, R.id.login_login);
		assertEquals("验证码错误", toast());
		assertFalse(UserManager.isLogin());
		// The phone is checked again at login, not only when a code is asked for.
		type(v, R.id.login_account, "1380000000");
		click(v, R.id.login_login);
		assertEquals("请输入正确的手机号码", toast());
	}

	@Test
	public void countdownRunsOnFromTheStoredSendTimeAndThenReopensTheButton() throws Exception {
		// A send time 55 s in the past leaves about 5 s, so the button shows between 1 and 5
		// seconds.
		long sent = System.currentTimeMillis() - 55000; // a code sent 55 s ago
		PrefsStore.getInstance().put("REG_ACCOUNT", "13800000001");
		PrefsStore.getInstance().put("REG_TIME", sent);
		View v = page(true);
		assertEquals("13800000001", text(v, R.id.login_account));
		assertTrue(text(v, R.id.login_get_code).matches("[1-5]s"));
		assertFalse(v.findViewById(R.id.login_get_code).isEnabled());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_sec).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tv_login_code).getVisibility());
		// The countdown is measured against the wall clock, so the test sleeps in real time until
		// 60.1 s after the send; idling then lets the next tick reopen the button.
		Thread.sleep(Math.max(0, sent + 60100 - System.currentTimeMillis()));
		idle(1000);
		assertEquals("重新获取", text(v, R.id.login_get_code));
		assertTrue(v.findViewById(R.id.login_get_code).isEnabled());
	}

	@Test
	public void registerModeLinksAndHotline() {
		View v = page(false);
		assertEquals("注册", text(v, R.id.tv_title));
		assertEquals("注册并领取68元新手礼包", text(v, R.id.login_login));
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_agree_1).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_go_register).getVisibility());
		// Each agreement URL is reached from two links, one in each of the two agreement rows.
		String[] urls = { "https://wap.app-host.example/client/warnBook", "https://wap.app-host.example/client/regProtocol" };
		int[][] links = { { R.id.tv_risk_hint, R.id.tv_risk_hint_1 }, { R.id.tv_login_protocol, R.id.tv_login_protocol_1 } };
		for (int i = 0; i < 2; i++) {
			for (int id : links[i]) {
				click(v, id);
				assertEquals(urls[i], nextStarted().getDataString());
			}
		}
		click(v, R.id.rel_telephone_1);
		// The hotline row opens a popup, and that popup's call button starts the dial intent.
		View call = shadowOf(app).getLatestPopupWindow().getContentView();
		call.findViewById(R.id.dialog_call).performClick();
		assertEquals("tel:400-000-0002", nextStarted().getDataString());
	}
}
