/*
 * Tests the money pages reached from the account page: the totals page, the wallet with its income
 * and expense lists, transfers in and out, and the money-records list. List helpers count and read
 * data rows past header and footer views. transfer() delivers a finished transfer page's result
 * back to the wallet activity as Android would, after which the wallet reloads and opens the
 * matching tab.
 */
package com.zenvirio.mars.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.PageTest;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.TotalBean;
import com.zenvirio.mars.ui.fragment.account.TotalFragment;
import com.zenvirio.mars.ui.fragment.account.WalletFragment;
import com.zenvirio.mars.ui.fragment.base.StonePagerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ProjectNavigator;
import unnamed.RecordListAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Totals, wallet, transfers in and out, and the money records. */
public class WalletTest extends PageTest {

	/**
	 * Counts data rows only. For example, 12 adapter items with one header and one footer give 10.
	 */
	static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Title and amount of data row i. */
	static String row(ListView l, int i) {
		// The index is shifted past the headers. The result is name, space, amount, such as "转出
		// -200.0".
		View r = l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
		return ((TextView) r.findViewById(R.id.tv_name)).getText() + " " + ((TextView) r.findViewById(R.id.tv_money)).getText();
	}

	/** The list of a list page. */
	private ListView listOf(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.xListView);
	}

	@Test
	public void totalsShowWhatTheyWereGivenThenTheFreshOnesAndRowsOpenDetails() {
		TotalBean given = new TotalBean();
		given.accountTotal = 1234.5;
		// The page shows 0.125 as "0.13", so two-decimal rounding goes up on a half here.
		given.handOutWallet = 0.125;
		Bundle args = new Bundle();
		args.putSerializable("key_total", given);
		// Logged out, no fresh totals arrive. Only the given fields show, and missing ones read
		// "0.00".
		View v = open(TotalFragment.class, args).getView(); // logged out: no fresh totals
		assertEquals("1234.50", text(v, R.id.total_accountTotal));
		assertEquals("0.13", text(v, R.id.total_handOutWallet));
		assertEquals("0.00", text(v, R.id.total_waitAmount));

		login();
		v = open(TotalFragment.class, args).getView();
		// Fresh totals replace the given ones. Here the total has no thousands separator, unlike
		// the account page's "19,842.97".
		assertEquals("19842.97", text(v, R.id.total_accountTotal));
		assertEquals("1280.50", text(v, R.id.total_waitAmount));
		assertEquals("15000.00", text(v, R.id.total_waitCapital));
		assertEquals("229.32", text(v, R.id.total_waitInterest));
		assertEquals("20000.00", text(v, R.id.total_totalInvestCapital));
		assertEquals("172.60", text(v, R.id.total_totalInvestInterest));
		assertEquals("3133.15", text(v, R.id.total_handOutCapital));
		assertEquals("200.00", text(v, R.id.total_handOutWallet));
		click(v, R.id.rel_asset_blance);
		assertEquals(WalletFragment.class, nextStarted().getSerializableExtra("_CLASS"));
		String site = System.getProperty("mars.site.base");
		click(v, R.id.layout_to_money);
		assertEquals(site + "client/accountDetail?type=0&amount=20000.0", nextStarted().getDataString());
		click(v, R.id.layout_to_profit);
		assertEquals(site + "client/accountDetail?type=1&amount=172.6", nextStarted().getDataString());
	}

	@Test
	public void walletShowsBalanceAndPagesItsIncomeAndExpenseLists() {
		login();
		BaseFragment w = open(WalletFragment.class, null);
		View v = w.getView();
		// The wallet page shows four decimals.
		assertEquals("1280.5000", text(v, R.id.wallet_total));
		ViewPager pager = v.findViewById(R.id.vp_balance);
		ListView in = (ListView) pager.getChildAt(0);
		ListView out = (ListView) pager.getChildAt(1);
		// The income list loads its first page of 10 at once. The expense list stays empty until
		// its tab is first visited.
		assertEquals(10, rows(in));
		assertEquals("钱包收益 1.18", row(in, 0));
		assertEquals(0, rows(out));
		// The expense tab is tapped without settling and left at once. Its answer arriving while
		// income is shown must still fill the expense list, with 3 rows.
		v.findViewById(R.id.invest_record_text_right).performClick(); // first visit of the expense page
		click(v, R.id.invest_record_text_left); // and back before its answer
		assertEquals(10, rows(in));
		assertEquals(3, rows(out));
		assertEquals("转出 -200.0", row(out, 0));
		// A second visit must not load the expense rows again, so the count stays 3.
		click(v, R.id.invest_record_text_left);
		click(v, R.id.invest_record_text_right);
		assertEquals(3, rows(out));
		click(v, R.id.invest_record_text_left);
		// After scrolling to the end and waiting, the idle scroll state loads the next page: 10
		// rows become 11, the last being a recharge.
		in.smoothScrollToPosition(in.getCount() - 1);
		wait(1000);
		((AbsListView.OnScrollListener) in).onScrollStateChanged(in, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(11, rows(in));
		assertEquals("充值 1000.0", row(in, 10));

		// Tapping the balance opens the income and expense pager with tab 0 selected. The pager's
		// child fragments 0 and 1 hold the same lists as the wallet.
		click(v, R.id.wallet_total);
		Intent detail = nextStarted();
		assertEquals("收支明细", detail.getStringExtra("_TITLE"));
		StonePagerFragment tabs = (StonePagerFragment) host(detail).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		assertEquals(0, ((ViewPager) tabs.getView().findViewById(R.id.tab_pager)).getCurrentItem());
		ViewGroup strip = tabs.getView().findViewById(R.id.tab_strip);
		assertEquals("收入", ((TextView) strip.getChildAt(0)).getText());
		assertEquals("支出", ((TextView) strip.getChildAt(1)).getText());
		assertEquals("钱包收益 1.18", row(listOf(tabs.getChildFragmentManager().getFragments().get(0)), 0));
		assertEquals("转出 -200.0", row(listOf(tabs.getChildFragmentManager().getFragments().get(1)), 0));

		// The explanation link belongs to the host activity's title bar, not the fragment's view.
		w.getActivity().findViewById(R.id.title_right_image).performClick();
		assertEquals("https://app.example/client/purseExplain.html", nextStarted().getDataString());
	}

	/** Runs a transfer on the page the wallet opened and hands its result back to the wallet. */
	private Activity transfer(Activity wallet, int button, String amount) {
		// The button starts the transfer page for a result with REQ_WALLET_IN_OUT. The page is
		// hosted, the amount entered and confirm tapped.
		wallet.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(wallet).getNextStartedActivityForResult();
		assertEquals(WalletFragment.REQ_WALLET_IN_OUT, started.requestCode);
		CommonActivity page = host(started.intent);
		((EditText) page.findViewById(R.id.wallet_amount)).setText(amount);
		click(page.getWindow().getDecorView(), R.id.wallet_confirm);
		// A refused transfer leaves the page open and no result is delivered. Only a finished page
		// hands its code and intent back to the wallet.
		if (page.isFinishing()) {
			shadowOf(wallet).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
			settle();
		}
		return page;
	}

	/** The tab the income/expense pager that the wallet opened starts on. */
	private int openedTab() {
		// Consumes the next started intent, which must be the pager the wallet opens after it
		// receives a result.
		Intent pager = nextStarted();
		assertEquals(StonePagerFragment.class, pager.getSerializableExtra("_CLASS"));
		return pager.getBundleExtra("_ARGS").getInt("_SELECT_TAB");
	}

	@Test
	public void transfersMoveTheMoneyAndTheWalletReloadsAndOpensTheMatchingTab() {
		login();
		String phone = server.registeredPhone();
		Activity wallet = open(WalletFragment.class, null).getActivity();
		// 2000 is more than the 1280.5 balance, so the transfer is refused with a toast and the
		// server balance is unchanged.
		Activity page = transfer(wallet, R.id.wallet_out, "2000");
		assertEquals("转出金额超过钱包余额", toast());
		assertFalse(page.isFinishing());
		assertEquals(1280.5, server.walletBalance(phone), 0.001);

		// 1280.5 minus 80.5 leaves 1200.0. The result carries _TYPE 2, and the wallet reloads to
		// "1200.0000" and opens tab 1, the expense list.
		page = transfer(wallet, R.id.wallet_out, "80.5");
		assertEquals("转出", text(page.getWindow().getDecorView(), R.id.title_text));
		assertEquals("转出成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("_TYPE", 0));
		assertEquals(1200.0, server.walletBalance(phone), 0.001);
		assertEquals("1200.0000", text(wallet.getWindow().getDecorView(), R.id.wallet_total));
		assertEquals(1, openedTab());

		// 1200.0 plus 100 gives 1300.0, and a transfer in opens tab 0, the income list.
		page = transfer(wallet, R.id.wallet_in, "100");
		assertEquals("转入", text(page.getWindow().getDecorView(), R.id.title_text));
		assertEquals(1300.0, server.walletBalance(phone), 0.001);
		assertEquals("1300.0000", text(wallet.getWindow().getDecorView(), R.id.wallet_total));
		assertEquals(0, openedTab());
	}

	@Test
	public void transferOutWithAZeroBalanceIsRefused() {
		// An unknown phone registers with a zero balance. The transfer-out tap is refused before
		// any page starts.
		login("13900000009");
		View v = open(WalletFragment.class, null).getView();
		assertEquals("0.0000", text(v, R.id.wallet_total));
		click(v, R.id.wallet_out);
		assertEquals("账户余额为0", toast());
		assertNull(nextStarted());
	}

	@Test
	public void moneyRecordsPageRefreshAndLoadMore() {
		login();
		// RecordListAdapter is passed as the page class, with its title, just as the account
		// page's records row passes it.
		ProjectNavigator.startFragment(app, RecordListAdapter.class, "资金记录", null); // as the account page does
		ListView all = listOf(host(nextStarted()).getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(10, rows(all));
		assertEquals("转出 -200.0", row(all, 0));
		// The footer is the adapter's last item and its first child loads more: 10 rows become 14,
		// with a recharge as row 13.
		View footer = all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all);
		((ViewGroup) footer).getChildAt(0).performClick();
		settle();
		assertEquals(14, rows(all));
		assertEquals("充值 1000.0", row(all, 13));
		// The same 70 dp pull used on the account page refreshes the list back to its first page
		// of 10 rows.
		float pull = 70 * app.getResources().getDisplayMetrics().density;
		all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		all.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 5 + pull, 0));
		all.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 5 + pull, 0));
		settle();
		assertEquals(10, rows(all));
	}
}
