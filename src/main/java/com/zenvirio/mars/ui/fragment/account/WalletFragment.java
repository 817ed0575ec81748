/*
 * Wallet screen that shows the wallet total, buttons for moving money in and out, and a two-page
 * pager of income (type 1) and expense (type 2) records. initView builds both record lists, wires
 * the pager and the scroll listener, and fetches income page 1. The expense list loads on its
 * first visit or on later scrolls. loadWalletDetail records the requested type and sends it with a
 * page number, and the shared detailCallback appends each result to that type's list. loadData
 * fetches the wallet summary that the in/out clicks read. Results from the in/out or details
 * screens call reload and may reopen the details pager on a chosen tab.
 */
package com.zenvirio.mars.ui.fragment.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.BaseActivity;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.adapter.ChangeAdapter;
import com.zenvirio.mars.bean.RechargeWithdrawHintBean;
import com.zenvirio.mars.bean.WalletBean;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.ui.fragment.base.StoneListFragment2;
import com.zenvirio.mars.ui.fragment.base.StonePagerFragment;
import com.zenvirio.mars.view.RedCursorView;
import com.zenvirio.mars.view.SListView;

import java.util.ArrayList;
import java.util.List;

import luki.x.task.AsyncResult;

import unnamed.AsyncTaskHandler;
import unnamed.DisplayUtils;
import unnamed.HintDialog;
import unnamed.JsonUtil;
import unnamed.PrefsStore;
import unnamed.ProjectNavigator;
import unnamed.RecordListAdapter;

public class WalletFragment extends BaseFragment implements OnClickListener {

	private TextView totalText;
	private ViewPager balancePager;
	private List<SListView> pageViews = null;
	/**
	 * Each detail response for a type is appended to that type's list, so the adapter shows all
	 * fetched pages in arrival order.
	 */
	private List<WalletBean> incomeItems;
	private List<WalletBean> expenseItems;
	private SListView incomeList;
	private SListView expenseList;
	private TextView inButton;
	private TextView outButton;
	private WalletAdapter incomeAdapter;
	private WalletAdapter expenseAdapter;
	private boolean firstLoad = true;

	private AsyncTaskHandler<WalletBean> walletLoader;
	private AsyncTaskHandler<WalletBean> walletDialogLoader;
	private RedCursorView redCursor;
	private AsyncTaskHandler<List<WalletBean>> detailLoader;
	/**
	 * 1 means the income page and 2 the expense page, always ViewPager position + 1. It is sent
	 * with every detail request.
	 */
	private int currentListType;
	/**
	 * The type of the last detail request. Only the last request delivers, so detailCallback reads
	 * this to decide which list receives the rows, whichever page is shown by then.
	 */
	private int requestedListType;
	/**
	 * Next page number for each list. Both start at 1 and the scroll listener raises them before
	 * it sends a request.
	 */
	private int expensePage;
	private int incomePage;
	/**
	 * Starts at 1 and goes up by one for each non-null expense response. While it is still 1 and
	 * the expense list is empty, selecting the expense page fetches it, so that list loads on its
	 * first visit.
	 */
	private int expenseLoadedPage;

	/**
	 * Row view holder stored in each row's tag, so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ItemHolder {
		TextView titleView;
		TextView timeView;
		TextView statusView;
		TextView moneyView;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy. Calling setItems again with the
	 * same list after appending to it is what redraws the rows.
	 */
	class WalletAdapter extends BaseAdapter {
		public List<WalletBean> items = null;

		public void setItems(List<WalletBean> items) {
			// A null list is ignored and the previous rows stay.
			if (items == null)
				return;

			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// items stays null until the first setItems, so a list with no response yet shows zero
			// rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ItemHolder holder = null;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.fragment_wallet_item,
						null);
				holder = new ItemHolder();
				holder.titleView = (TextView) v
						.findViewById(R.id.tv_name);
				holder.timeView = (TextView) v
						.findViewById(R.id.tv_time);
				holder.statusView = (TextView) v
						.findViewById(R.id.tv_status);
				holder.moneyView = (TextView) v
						.findViewById(R.id.tv_money);
				v.setTag(holder);
			} else
				holder = (ItemHolder) v.getTag();

			WalletBean e = items.get(position);
			holder.titleView.setText(e.title);
			// The value is concatenated unformatted, unlike the total, which is shown with four
			// decimals.
			holder.moneyView.setText("" + e.value);
			holder.statusView.setText(e.statusName);
			holder.timeView.setText(e.formatTime());
			return v;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		pageViews = new ArrayList<SListView>();
		walletLoader = new AsyncTaskHandler<WalletBean>(context);
		walletDialogLoader = new AsyncTaskHandler<WalletBean>(context, true);
		// A single handler serves detail requests for both lists.
		detailLoader = new AsyncTaskHandler<List<WalletBean>>(context);
		currentListType = 1;
		incomeItems = new ArrayList<WalletBean>();
		expenseItems = new ArrayList<WalletBean>();
		expenseLoadedPage = 1;
		expensePage = 1;
		incomePage = 1;
		// Prefetches the hint text into preferences so that showWechatBindHint can read it later
		// without a request.
		loadRechargeHint();
	}

	@Override
	protected String getTitle() {
		return "我的钱包";
	}

	@Override
	protected void configActivity(BaseActivity activity) {
		super.configActivity(activity);
		activity.setRightButton(R.drawable.bar_help, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help button opens an explanation page in the in-app browser.
				ProjectNavigator.openWebPage(context,
						"https://app.example/client/purseExplain.html");
			}
		});
	}

	@Override
	protected View createView(LayoutInflater inflater,
			ViewGroup container, Bundle bundle) {
		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_wallet, container, false);
	}

	@Override
	protected void initView(View v) {
		super.initView(v);


		// Both pages are inflated without a parent; the pager adapter attaches them when it shows
		// each page.
		incomeList = (SListView) LayoutInflater.from(context).inflate(
				R.layout.invest_list_fragment, null);

		expenseList = (SListView) LayoutInflater.from(context).inflate(
				R.layout.invest_list_fragment, null);

		incomeAdapter = new WalletAdapter();
		expenseAdapter = new WalletAdapter();

		incomeList.setAdapter(incomeAdapter);
		expenseList.setAdapter(expenseAdapter);

		// The income list is added first, so pager position 0 is income and position 1 is expense,
		// which matches currentListType = position + 1.
		pageViews.add(incomeList);
		pageViews.add(expenseList);

		/*
		 * 初始化控件，并设置监听器
		 */
		totalText = (TextView) v.findViewById(R.id.wallet_total);
		inButton = (TextView) v.findViewById(R.id.wallet_in);
		outButton = (TextView) v.findViewById(R.id.wallet_out);
		balancePager = (ViewPager) v.findViewById(R.id.vp_balance);
		balancePager.setAdapter(new ChangeAdapter(pageViews, context));
		redCursor = (RedCursorView) v.findViewById(R.id.uiv_wallet);

		// One listener serves both lists and tells them apart by object identity.
		ScrollListener listener = new ScrollListener();
		incomeList.setOnScrollListener(listener);
		expenseList.setOnScrollListener(listener);

		// currentListType is still 1 at this point, so the first request fetches income page 1.
		loadWalletDetail(incomePage);

		v.findViewById(R.id.iv_back).setOnClickListener(this);
		v.findViewById(R.id.invest_record_text_right).setOnClickListener(this);
		v.findViewById(R.id.invest_record_text_left)
				.setOnClickListener(this);

		balancePager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This is set before anything else so that any load that follows, including scroll
				// loads, requests the page now shown.
				currentListType = position + 1;

				if (expenseItems == null)
					return;

				// On the first swipe to expenses the list is empty and expenseLoadedPage is 1, so
				// page expensePage (1) is requested. After a non-null response expenseLoadedPage
				// is 2, so returning to the page does not fetch again. A null response leaves it
				// at 1 and the next visit retries.
				if (position == 1 && expenseItems.isEmpty() && expenseLoadedPage == 1) {
					loadWalletDetail(expensePage);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The cursor follows the fractional swipe offset, so it moves between tabs during
				// the drag and not only after a page settles.
				redCursor.setPosition(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		inButton.setOnClickListener(this);
		outButton.setOnClickListener(this);
		totalText.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		Task.myWallet(firstLoad ? walletDialogLoader
				: walletLoader,
				new AsyncTaskHandler.ResultCallback<WalletBean>() {
					@Override
					public void onSuccess(WalletBean wallet) {
						// The total is formatted to four decimal places.
						totalText
								.setText(DisplayUtils.formatDecimal(
										wallet.walletTotle, 4));
						// The in button becomes visible only here, after walletInfo is set,
						// because its click reads walletInfo.firstRecharge.
						inButton.setVisibility(View.VISIBLE);
						walletBalance = wallet.walletTotle;
						walletInfo=wallet;
						// The out button is enabled only for a non-zero total; this callback never
						// disables it again.
						if (wallet.walletTotle != 0)
							outButton.setEnabled(true);

						WalletFragment.this.onLoadFinished();
					}

					@Override
					public void onComplete(AsyncResult r) {
						super.onComplete(r);
					}
				});

		firstLoad = false;
	}

	@Override
	public void onClick(View v) {
		// Only the cases that break out of the switch set this; every other case returns before
		// the pager is built.
		int selectTab;
		switch (v.getId()) {

		// 返回
		case R.id.iv_back:
			closePage();
			return;

		// 收支明细
		case R.id.wallet_total:
			selectTab = 0;
			break;

		case R.id.invest_record_text_left:
			balancePager.setCurrentItem(0);
			return;

		case R.id.invest_record_text_right:
			balancePager.setCurrentItem(1);
			return;

		// 转出
		case R.id.wallet_out:
			// Until the first summary arrives walletBalance is 0.0, so this click stops at the
			// toast and does not read the still-null walletInfo.
			if (walletBalance==0) {
				Toast.makeText(context, "账户余额为0", Toast.LENGTH_LONG).show();
				return;
			}
			MobclickAgent.onEvent(context, "transferout");
			Bundle b2 = new Bundle();
			// "_TYPE" 2 opens the in/out screen for transferring out and 1 for transferring in.
			// Both also pass the summary's first-recharge flag.
			b2.putInt("_TYPE", 2);
			b2.putInt("isfrist", walletInfo.firstRecharge);
			ProjectNavigator.startFragmentForResult(context, WalletInOutFragment.class,
					"", b2, REQ_WALLET_IN_OUT);
			return;

		// 转入
		case R.id.wallet_in:

			Bundle b = new Bundle();
			b.putInt("_TYPE", 1);
			b.putInt("isfrist", walletInfo.firstRecharge);
			ProjectNavigator.startFragmentForResult(context, WalletInOutFragment.class,
					"", b, REQ_WALLET_IN_OUT);
			MobclickAgent.onEvent(context, "transferin");

			return;

		// Opens the same details pager as wallet_total, but with the first tab labelled for
		// transfers in and always selected.
		case R.id.tv_detail:
			showTransferDetails();
			return;

		case R.id.wallet_income_day:
			selectTab = 2;
			break;

		default:
			return;
		}

		// Builds the details pager with tab 0 for type 1 (income) and tab 1 for type 2 (expense).
		// Both tabs show lists through RecordListAdapter.
		StonePagerFragment.PagerTab tab = new StonePagerFragment.PagerTab();
		Bundle itemArg = null;

		itemArg = new Bundle();
		itemArg.putInt("_TYPE", 1);
		itemArg.putSerializable("LIST_ADAPTER", RecordListAdapter.class);
		tab.add(StoneListFragment2.class, "收入", itemArg);
		itemArg = new Bundle();
		itemArg.putInt("_TYPE", 2);
		itemArg.putSerializable("LIST_ADAPTER", RecordListAdapter.class);
		tab.add(StoneListFragment2.class, "支出", itemArg);
		Bundle arg = new Bundle();
		arg.putInt("_SELECT_TAB", selectTab);

		// A pending in/out result overrides the clicked tab: 1 selects tab 0 and 2 selects tab 1.
		// Any other value keeps selectTab.
		if (pendingTabSelect == 1) {
			arg.putInt("_SELECT_TAB", 0);
		} else if (pendingTabSelect == 2) {
			arg.putInt("_SELECT_TAB", 1);
		}

		// Cleared so that a later manual click on the total opens its own tab again.
		pendingTabSelect = 0;

		ProjectNavigator
				.startPagerForResult(context, tab, "收支明细", arg, REQ_TRANSFER_DETAILS);
	}
	/**
	 * Request codes for the details pager and the transfer-in/out screen. Both transfer directions
	 * share REQ_WALLET_IN_OUT.
	 */
	public static final int REQ_TRANSFER_DETAILS = 9;
	public static final int REQ_WALLET_IN_OUT = 2;

	@Override
	protected void onFragmentResult(int reqCode, int resCode, Bundle data) {
		super.onFragmentResult(reqCode, resCode, data);

		// Both results call reload so that the total reflects any transfer made on the other
		// screen.
		if (reqCode == REQ_TRANSFER_DETAILS) {
			reload();

		} else if (reqCode == REQ_WALLET_IN_OUT) {
			reload();
			// For example, if the in/out screen returns RESULT_OK with "_TYPE" 2, then
			// pendingTabSelect becomes 2 and the simulated click on the total runs onClick, which
			// opens the details pager on tab 1.
			if (data != null && resCode == RESULT_OK) {
				pendingTabSelect = data.getInt("_TYPE", 0);
				totalText.performClick();
			}
		}
	}

	private void showTransferDetails() {
		StonePagerFragment.PagerTab tab = new StonePagerFragment.PagerTab();
		Bundle itemArg = null;

		itemArg = new Bundle();
		itemArg.putInt("_TYPE", 1);
		itemArg.putSerializable("LIST_ADAPTER", RecordListAdapter.class);
		tab.add(StoneListFragment2.class, "转入", itemArg);
		itemArg = new Bundle();
		itemArg.putInt("_TYPE", 2);
		itemArg.putSerializable("LIST_ADAPTER", RecordListAdapter.class);
		tab.add(StoneListFragment2.class, "支出", itemArg);
		Bundle arg = new Bundle();
		arg.putInt("_SELECT_TAB", 0);
		ProjectNavigator
				.startPagerForResult(context, tab, "收支明细", arg, REQ_TRANSFER_DETAILS);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Tab hint carried from an in/out result to the next details-pager launch; 0 means none.
	 */
	private int pendingTabSelect;

	private double walletBalance;

	/**
	 * Summary from the last successful wallet load; it is null before the first one arrives.
	 */
	private WalletBean walletInfo;

	@Override
	protected boolean isBackEnabled() {
		return true;
	}

	/**
	 * Returns true when there is nothing to show: no cached hint JSON, no binding hint, or an
	 * empty message. Otherwise it shows the dialog and returns false.
	 */
	private boolean showWechatBindHint() {
		String hintJson = PrefsStore.getInstance().get("recharge_withdraw_hint_key", "");
		if (!TextUtils.isEmpty(hintJson)) {
			final RechargeWithdrawHintBean b = JsonUtil.parseObject(hintJson,
					RechargeWithdrawHintBean.class);
			if (b.getWechatBandingHint() == null
					|| TextUtils.isEmpty(b.getWechatBandingHint().getHintMsg())) {
				return true;
			} else {
				final String msg = b.getWechatBandingHint().getHintMsg();
				final HintDialog hg = new HintDialog(context, R.layout.dialog_tie_wechat_msg);
				hg.setMessage(msg, 3);
				hg.setConfirmButton("去绑定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						copyWechatAndOpen();
						hg.dismiss();
					}
				});
				final TextView text = (TextView) hg.findViewById(R.id.dialog_tel);
				final String phoneNum = b.getWechatBandingHint().getPhoneNum();
				text.setText(phoneNum);
				text.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// ACTION_CALL places the call directly and needs the platform's CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData((Uri.parse("tel:" + phoneNum)));
						startActivity(intent);
					}
				});
				hg.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Launches the other app's launcher activity by explicit component. If that app is absent,
	 * startActivity throws ActivityNotFoundException.
	 */
	private void openWechat() {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		startActivity(intent);
	}

	private void copyWechatAndOpen() {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the account name from string resources to the clipboard so the user can paste it
		// after the other app opens.
		ClipData clip = ClipData.newPlainText("text", context.getResources()
				.getString(R.string.wechat_string));
		cm.setPrimaryClip(clip);
		showMessage("微信公众号已复制，马上为您跳转至微信");
		// The Handler is bound to the calling thread's looper, the main thread for this click, and
		// the launch runs 5000 ms after the message is shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				openWechat();
			}
		}, 5000);
	}

	private void loadRechargeHint() {
		Task.getRechargeWithDrawAllHint(
				new AsyncTaskHandler<RechargeWithdrawHintBean>(context),
				new AsyncTaskHandler.ResultCallback<RechargeWithdrawHintBean>() {
					@Override
					public void onSuccess(RechargeWithdrawHintBean hint) {
						// A null result leaves any previously cached hint in place.
						if (hint != null) {
							String json = JsonUtil.toJSONString(hint);
							PrefsStore.getInstance().put("recharge_withdraw_hint_key", json);
						}
					}
				});
	}

	private void loadWalletDetail(int page) {
		// The handler is recreated if it is missing.
		if (detailLoader == null)
			detailLoader = new AsyncTaskHandler<List<WalletBean>>(
					context);

		// This must be set before the request, because detailCallback reads it to pick the target
		// list.
		requestedListType = currentListType;
		Task.walletDetail(detailLoader, currentListType, page,
				detailCallback);
	}

	AsyncTaskHandler.ResultCallback<List<WalletBean>> detailCallback = new AsyncTaskHandler.ResultCallback<List<WalletBean>>() {
		@Override
		public void onSuccess(List<WalletBean> result) {
			// On a null result neither list changes and expenseLoadedPage stays the same, but
			// onComplete still stops the indicators.
			if (result != null) {

				Log.i("onSuccess", result.size() + "====");
				if (requestedListType == 1) {
					incomeItems.addAll(result);
					incomeAdapter.setItems(incomeItems);
				} else {
					// Counts non-null expense responses, which keeps the first-visit fetch in
					// onPageSelected from running twice.
					expenseLoadedPage++;
					expenseItems.addAll(result);
					expenseAdapter.setItems(expenseItems);
				}
			}
		}

		@Override
		public void onComplete(AsyncResult r) {
			super.onComplete(r);

			// Runs after success or failure and stops the refresh and load-more indicators of the
			// list that the request was for.
			if (requestedListType == 1) {
				incomeList.stopRefresh();
				incomeList.stopLoadMore();
			} else {
				expenseList.stopRefresh();
				expenseList.stopLoadMore();
			}
		}
	};
	class ScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 加载更多
					if (view == incomeList) {
						// The page number advances before the request whatever its outcome.
						// loadWalletDetail sends currentListType, the page now shown, and not the
						// type of the list that was scrolled.
						incomePage++;
						loadWalletDetail(incomePage);
					} else {
						expensePage++;
						loadWalletDetail(expensePage);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
