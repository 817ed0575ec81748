/*
 * Tests the account page in MainActivity, logged in and logged out. It covers the totals and
 * badges, where each row leads, the advert popup and its once-per-day rule, sharing, the hotline
 * and pull-to-refresh. Every MainActivity started here is collected and destroyed after the test.
 * tap() turns whatever the app handed to Android into one comparable string.
 */
package com.zenvirio.mars.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvirio.mars.PageTest;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.TotalBean;
import com.zenvirio.mars.bean.WalletBean;
import com.zenvirio.mars.bean.PopupCacheBean;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskHandler;
import unnamed.CacheStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account page (ResourceFragment) in the home activity. */
public class AccountPageTest extends PageTest {

	/**
	 * Every home activity a test starts is kept here so closeMains can destroy it afterwards.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	/** Starts the home activity and lets its delayed refresh run. */
	private MainActivity main() {
		mains.add(Robolectric.buildActivity(MainActivity.class).setup());
		// Three 100 ms steps let the page's delayed refresh and its requests run before the
		// activity is returned.
		wait(300);
		return mains.get(mains.size() - 1).get();
	}

	@After
	public void closeMains() {
		for (ActivityController<MainActivity> c : mains) {
			c.pause().stop().destroy();
		}
	}

	/** Taps the view and returns what the app handed to Android: a URL, or the page and its arguments. */
	private String tap(MainActivity a, int id) {
		a.findViewById(id).performClick();
		settle();
		Intent i = nextStarted();
		// The result is null when nothing started and the URL when the intent has data. Otherwise
		// it is the page's simple name followed by the Bundle's toString, such as
		// "WalletFragmentBundle[{}]".
		return i == null ? null : i.getData() != null ? i.getDataString()
				: ((Class<?>) i.getSerializableExtra("_CLASS")).getSimpleName() + i.getBundleExtra("_ARGS");
	}

	private String text(MainActivity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The advert popup shown last, or null. */
	private Dialog popup() {
		Dialog popup = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last shown dialog that has an advert image, so earlier shown popups give
			// way to a newer one.
			popup = d.findViewById(R.id.start_img) != null ? d : popup;
		}
		return popup;
	}

	private boolean popupShowing() {
		return popup() != null && popup().isShowing();
	}

	private void closePopup() {
		// Dismisses every dialog shown so far, not only the advert.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
	}

	@Test
	public void loggedInShowsTotalsBadgesAndRowsOpenTheirPages() {
		login();
		MainActivity a = main();
		// The total uses a thousands separator and two decimals, while wallet and interest use two
		// decimals without one.
		assertEquals("19,842.97", text(a, R.id.resource_total_text));
		assertEquals("1280.50", text(a, R.id.resource_wallet_text));
		assertEquals("172.60", text(a, R.id.resource_interest_text));
		assertEquals("11", text(a, R.id.mesRed));
		assertEquals("3", text(a, R.id.jl_red));
		assertEquals("您有1张券包7天内过期", text(a, R.id.tv_red_bag_hint));

		a.findViewById(R.id.ll_amount).performClick();
		// The amount row passes the totals bean itself under key_total rather than a URL.
		TotalBean total = (TotalBean) nextStarted().getBundleExtra("_ARGS").getSerializable("key_total");
		assertEquals(19842.97, total.accountTotal, 0.001);
		assertEquals("WalletFragmentBundle[{}]", tap(a, R.id.resource_wallet));
		assertEquals("WalletInOutFragmentBundle[{_TYPE=1, _REQUEST_CODE=2}]", tap(a, R.id.rel_recharge));
		assertEquals("WalletInOutFragmentBundle[{_TYPE=2, _REQUEST_CODE=2}]", tap(a, R.id.rel_withdraw));
		String site = System.getProperty("mars.site.base");
		// The amount comes from the double's toString, so 20000 appears as "20000.0".
		assertEquals(site + "client/investDetail?type=0&amount=20000.0", tap(a, R.id.resource_wallet_in));
		assertEquals(site + "client/investDetail?type=1&amount=172.6", tap(a, R.id.resource_investing));
		assertEquals("StoneListFragment2Bundle[{LIST_ADAPTER=class unnamed.SystemMessageFragment}]",
				tap(a, R.id.rl_mesage));
		assertEquals(site + "client/investRecord", tap(a, R.id.resource_invest_record));
		assertEquals(site + "client/bankCard", tap(a, R.id.ll_bank_card));
		assertEquals("StoneListFragment2Bundle[{LIST_ADAPTER=class unnamed.RecordListAdapter}]",
				tap(a, R.id.ll_money_record));
		assertTrue(tap(a, R.id.ll_invite_friend).contains("investFriend"));
		assertEquals(site + "client/help", tap(a, R.id.ll_more));
		// Cutting each line at its first space keeps only the event names. Only the account,
		// recharge and withdraw taps logged, in that order.
		assertEquals("event=account\nevent=transferin\nevent=transferout\n", events().replaceAll(" .*", ""));
	}

	@Test
	public void loggedOutMasksAmountsAndSendsAccountRowsToLogin() {
		MainActivity a = main();
		closePopup();
		for (int id : new int[] { R.id.resource_total_text, R.id.resource_wallet_text, R.id.resource_interest_text }) {
			assertEquals("--", text(a, id));
		}
		assertEquals(View.GONE, a.findViewById(R.id.jl_red).getVisibility());
		// Login and register both open LoginFragment2 and differ only in IS_LOGIN.
		assertEquals("LoginFragment2Bundle[{IS_LOGIN=true}]", tap(a, R.id.xt_login));
		assertEquals("LoginFragment2Bundle[{IS_LOGIN=false}]", tap(a, R.id.xt_res));
		for (int id : new int[] { R.id.ll_amount, R.id.resource_investing, R.id.resource_wallet_in,
				R.id.resource_wallet_out, R.id.resource_invest_record, R.id.ll_more }) {
			assertEquals("LoginFragment2Bundle[{IS_LOGIN=true}]", tap(a, id));
		}
		// Logged out, these three taps start nothing. Withdraw shows the bind-card toast instead.
		assertNull(tap(a, R.id.resource_wallet));
		assertNull(tap(a, R.id.rl_mesage));
		assertNull(tap(a, R.id.rel_withdraw));
		assertEquals("请先绑卡", toast());
	}

	@Test
	public void loadsAnsweringNoDataShowNoPopupAndWithdrawAsksForACard() {
		// The server answers these two paths with no data: no popup is shown, and with no card the
		// withdraw tap is refused.
		server.answerEmpty("adv/floatWindow");
		server.answerEmpty("user/bankCards");
		login();
		MainActivity a = main();
		assertFalse(popupShowing());
		assertNull(tap(a, R.id.rel_withdraw));
		assertEquals("请先绑卡", toast());
	}

	@Test
	public void popupOncePerDayLoggedOutOnEveryLoadLoggedInAndAdvertsRunTheirActions() {
		MainActivity a = main();
		assertTrue(popupShowing());
		// The popup's id and date are cached under "ResourceFragment", and that entry decides the
		// next load.
		PopupCacheBean seen = (PopupCacheBean) CacheStore.get(app).get("ResourceFragment");
		assertEquals("31", seen.getPopId());
		// Tapping the advert opens its project URL on the site base and closes the popup.
		popup().findViewById(R.id.start_img).performClick();
		assertEquals(System.getProperty("mars.site.base") + "project/101", nextStarted().getDataString());
		assertFalse(popupShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_res).getVisibility());
		assertEquals("https://wap.finance.example/act/gift", tap(a, R.id.iv_res));

		main();
		// Same popup id and same date means no popup. Moving the date back to 2000-01-01 shows it
		// again.
		assertFalse(popupShowing()); // same popup, same day
		seen.setPopDate("2000-01-01");
		CacheStore.get(app).put("ResourceFragment", seen);
		main();
		assertTrue(popupShowing()); // a new day
		closePopup();
		// An empty cache entry, with no id or date, still lets the popup show.
		CacheStore.get(app).put("ResourceFragment", new PopupCacheBean()); // left by a load without popup
		main();
		assertTrue(popupShowing());
		closePopup();

		login();
		a = main();
		// Logged in, every load shows the popup, including a reselection of the account tab after
		// it was hidden.
		assertTrue(popupShowing());
		closePopup();
		a.getSupportFragmentManager().beginTransaction()
				.hide(a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).commitNow();
		a.selectTab(MainActivity.TAB_ACCOUNT);
		// Six 100 ms steps cover the delay before the reselected tab reloads.
		wait(600);
		assertTrue(popupShowing());
	}

	@Test
	public void shareDialogSendsTheAppToEachPlatformAndHotlineDials() {
		MainActivity a = main();
		closePopup();
		String[] labels = { "微信好友", "朋友圈", "新浪微博", "QQ", "QQ空间" };
		String[] packages = { "com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone" };
		// Index i gives a label and a target package. Both WeChat entries share one package, and
		// every text ends with the site base plus "app".
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.ll_share).performClick();
			GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
			// The cell is built from the adapter so its label can be checked and then handed to
			// performItemClick.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.tv_share)).getText().toString());
			grid.performItemClick(cell, i, i);
			Intent sent = nextStarted();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(packages[i], sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(System.getProperty("mars.site.base") + "app"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		a.findViewById(R.id.rel_telephone_3).performClick();
		View call = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("400-000-0002", text(call, R.id.dialog_phone));
		call.findViewById(R.id.dialog_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-000-0002", dial.getDataString());
	}

	@Test
	public void pullToRefreshReloadsTheTotals() {
		login();
		MainActivity a = main();
		closePopup();
		// Moves 100 into the wallet through Task directly. The page keeps its old amount until a
		// refresh.
		Task.walletTransfer(new AsyncTaskHandler<WalletBean>(app), 1, "100", null);
		settle();
		assertEquals("1280.50", text(a, R.id.resource_wallet_text));
		View list = a.findViewById(R.id.xListView);
		// A 70 dp pull, scaled by density, is expected to reach the refresh threshold: down at y
		// 5, then move and up at 5 plus the pull.
		float pull = 70 * app.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 5 + pull, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 5 + pull, 0));
		settle();
		// The reload shows 1280.50 plus 100, which is 1380.50, and the total becomes 19,842.97
		// plus 100, which is 19,942.97.
		assertEquals("1380.50", text(a, R.id.resource_wallet_text));
		assertEquals("19,942.97", text(a, R.id.resource_total_text));
	}
}
