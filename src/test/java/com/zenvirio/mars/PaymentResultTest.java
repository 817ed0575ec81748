/*
 * Checks the payment result page by opening WalletStatusFragment2 with an order bundle built from
 * a type and an order number. The server answers each order number with its own outcome, checked
 * against the balance it keeps. The page polls on a timer that runs in real time, so the tests
 * sleep for real and then settle instead of only advancing the looper.
 */
package com.zenvirio.mars;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenvirio.mars.ui.MainActivity;
import com.zenvirio.mars.ui.fragment.WalletStatusFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.ProjectNavigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The payment result page (WalletStatusFragment2), which polls the order's status. */
public class PaymentResultTest extends PageTest {

	/**
	 * The tests expect type 2 to give the recharge title and return button and type 1 to give the
	 * other title. rechargeno is the order number the page queries.
	 */
	private static Bundle order(int type, String no) {
		Bundle b = new Bundle();
		b.putInt("_TYPE", type);
		b.putString("rechargeno", no);
		return b;
	}

	/** Lets the page's timer poll (real time) until the result reads the text, for at most 5 s. */
	private String pollUntil(View v, String result) throws InterruptedException {
		// At most 50 rounds of 100 ms, about 5 s. The last text is returned even without a match,
		// so the caller's assertEquals reports what the page actually shows.
		for (int i = 0; i < 50 && !text(v, R.id.tv_status_result).equals(result); i++) {
			Thread.sleep(100);
			settle();
		}
		return text(v, R.id.tv_status_result);
	}

	private double balance() {
		return server.walletBalance(server.registeredPhone());
	}

	@Test
	public void rechargeIsQueriedAgainWhilePendingUntilItSucceeds() throws Exception {
		// Order R20240001 first answers pending, then succeeds. The loading image is visible
		// before the repeated query completes it.
		View v = open(WalletStatusFragment2.class, order(2, "R20240001")).getView();
		assertEquals("充值结果", text(v, R.id.title_text));
		assertEquals(View.VISIBLE, v.findViewById(R.id.status_loding_img).getVisibility());
		assertEquals("操作成功！", pollUntil(v, "操作成功！"));
		// Success credits the order: the registered wallet goes from 1280.5 to 1780.5, that is
		// plus 500.
		assertEquals(1780.5, balance(), 0.001);
		assertEquals(View.GONE, v.findViewById(R.id.btn_return_status_recharge).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tv_status_error_reason).getVisibility());
	}

	@Test
	public void failureShowsTheReasonAndRechargeReturnHandsTheResultBack() throws Exception {
		// An unknown order fails on the first query. The same reason shows as a toast and as the
		// reason text, and no return button appears for type 1.
		View v = open(WalletStatusFragment2.class, order(1, "X1")).getView();
		assertEquals("投资结果", text(v, R.id.title_text));
		assertEquals("订单不存在", toast());
		assertEquals("操作失败！", text(v, R.id.tv_status_result));
		assertEquals("订单不存在", text(v, R.id.tv_status_error_reason_con));
		assertEquals(View.GONE, v.findViewById(R.id.btn_return_status_recharge).getVisibility());

		// R20240003 fails while being polled with a reason. On a recharge the return button then
		// finishes the page with a result intent.
		Fragment f = open(WalletStatusFragment2.class, order(2, "R20240003"));
		Activity page = f.getActivity();
		v = f.getView();
		assertEquals("操作失败！", pollUntil(v, "操作失败！"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_status_error_reason).getVisibility());
		assertEquals("余额不足", text(v, R.id.tv_status_error_reason_con));
		click(v, R.id.btn_return_status_recharge);
		assertTrue(page.isFinishing());
		assertNotNull(shadowOf(page).getResultIntent());
		// A failed recharge leaves the balance at its starting 1280.5.
		assertEquals(1280.5, balance(), 0.001);
	}

	@Test
	public void backDoneAndDestroyStopThePollingBackAndDoneSelectTheAccountTab() throws Exception {
		// The account fragment is hidden first, so the test can see that back and done show it
		// again.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Fragment account = home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		home.get().getSupportFragmentManager().beginTransaction().hide(account).commitNow();

		WalletStatusFragment2 back = open(WalletStatusFragment2.class, order(2, "R20240002"));
		Activity page = back.getActivity();
		page.onBackPressed();
		settle();
		assertTrue(page.isFinishing());
		assertFalse(account.isHidden());
		// A query is started after the page has already finished. Settling delivers its answer to
		// the departed page, which must not crash or reach the end of the order.
		back.loadStatus(); // a re-query under way as the page left: its pending answer comes after
		settle();
		Fragment done = open(WalletStatusFragment2.class, order(2, "R20240001"));
		click(done.getView(), R.id.title_right_text);
		assertTrue(done.getActivity().isFinishing());
		ProjectNavigator.startFragment(app, WalletStatusFragment2.class, "", order(2, "R20240004"));
		ActivityController<CommonActivity> turned = Robolectric.buildActivity(CommonActivity.class, nextStarted()).setup();
		settle();
		// The activity is destroyed directly, without back or done, so only the destroy path can
		// stop its timer.
		turned.pause().stop().destroy(); // gone without back, as when the screen turns
		// Real time is allowed to pass so any timer still scheduled would fire. If polling of
		// R20240001 had gone on, the balance would read 1780.5 instead of 1280.5.
		Thread.sleep(2500);
		settle();
		assertEquals(1280.5, balance(), 0.001); // no order was queried to its end
		home.pause().stop().destroy();
	}
}
