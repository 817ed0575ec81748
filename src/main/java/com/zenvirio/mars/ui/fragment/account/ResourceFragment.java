/*
 * Builds the account page as a list view whose only content is one header holding the balance
 * totals, shortcut rows and login and register buttons, all driven by whether a user is logged in.
 * refreshUserState is the hub. It switches the header between the logged-out panels and the
 * logged-in view and, when logged in, starts the badge, totals and bank-card loads, whose
 * callbacks write back into the header views and the total and bankList fields. The root view is
 * inflated once and reused, so initView wires views and registers with EventBus only on that first
 * pass, and onDestroy unregisters. onResume and onHiddenChanged rerun the refresh and post a
 * delayed task, while loadFloatWindow fetches an ad config that drives a popup dialog and a
 * floating icon.
 */
package com.zenvirio.mars.ui.fragment.account;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiyukf.unicorn.api.ProductDetail;
import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.BaseActivity;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.BankResultBean;
import com.zenvirio.mars.bean.RechargeWithdrawHintBean;
import com.zenvirio.mars.bean.RedPointBean;
import com.zenvirio.mars.bean.AdvConfigBean;
import com.zenvirio.mars.bean.TextConfigBean;
import com.zenvirio.mars.bean.TotalBean;
import com.zenvirio.mars.bean.PopupCacheBean;
import com.zenvirio.mars.extra.ActionTools;
import com.zenvirio.mars.net.task.ExecResult;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.ui.HintToastActivity;
import com.zenvirio.mars.ui.fragment.base.StoneListFragment2;
import com.zenvirio.mars.ui.fragment.base.StonePagerFragment;
import com.zenvirio.mars.view.XListView;
import com.zenvirio.mars.view.XTextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import luki.x.task.AsyncResult;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import unnamed.ProjectNavigator;
import unnamed.SystemMessageFragment;
import unnamed.ChatHelper;
import unnamed.RecordListAdapter;
import unnamed.UserManager;
import unnamed.AsyncTaskHandler;
import unnamed.ConfigHelper;
import unnamed.CacheStore;
import unnamed.MoneyFormatter;
import unnamed.DateFormatUtils;
import unnamed.PrefsStore;
import unnamed.DisplayUtils;
import unnamed.ActionDialog;
import unnamed.HintDialog;
import unnamed.CallPopup;
import unnamed.EmptyListAdapter;
import unnamed.JsonUtil;
import unnamed.ImageLoadHelper;
import unnamed.SharePopup;

/**
 * Acts as its own click listener for every header row, so one onClick switch decides each row's
 * target, usually sending logged-out users to login first.
 */
public class ResourceFragment extends BaseFragment implements OnClickListener, ActionDialog.ActionDialogListener {

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	private AsyncTaskHandler<List<BankResultBean.BankBean>> bankListTask;
	private TextView totalText;
	private TextView walletText;
	private TextView interestText;
	private XTextView messageTextView;
	private TextView messageRedDot;
	private TextView couponRedDot;
	private RelativeLayout investingLayout;
	private RelativeLayout amountLayout;
	private RelativeLayout walletLayout;
    private RelativeLayout contentLayout;
	private LinearLayout investRecordLayout;
	private LinearLayout shareLayout;
	private TextView inviteHintText;
	private TextView redBagHintText;
	private TextView bottomLineText;
	private TextView configText;
	private ImageView configIcon;
	private ImageView showIcon;
	private XListView listView;
	private TotalBean total;

	private AsyncTaskHandler<TotalBean> totalTask;
	private AsyncTaskHandler<TotalBean> totalDialogTask;
	/**
	 * Starts true so that the first totals load after login uses totalDialogTask. refreshUserState
	 * sets it false right after that call.
	 */
	private Boolean firstTotalLoad = true;
	private boolean loggedIn = false;
	private ImageLoader imageLoader;

	private AsyncTaskHandler<String> stringTask;
	private ImageView giftIcon;
	private AsyncTaskHandler<RedPointBean> redPointTask;

    /**
     * Kept across view recreation so the inflated layout and its wired listeners are reused
     * instead of rebuilt.
     */
    private View rootView;

	private View headerView;
	private LinearLayout parentLayout;
	/**
	 * Parallel to shareLabels. Index i here and in shareLabels is grid position i, which
	 * showShareDialog maps to the share target with the same index.
	 */
	private int[] shareIcons = new int[] { R.mipmap.icon_wechat,
			R.mipmap.icon_wechat_friend, R.mipmap.icon_sina, R.mipmap.icon_qq,
			R.mipmap.icon_qzone };
	private int[] shareLabels = new int[] { R.string.wechat_friend,
			R.string.wechat_friend_circel, R.string.sina_weibo, R.string.qq,
			R.string.qzone };
	/**
	 * Persists the last shown popup id and date under the key "ResourceFragment" so logged-out
	 * users are not shown the same popup twice a day.
	 */
	private CacheStore cacheStore;
	private ImageView popupImage;
	private AsyncTaskHandler<AdvConfigBean> floatWindowTask;
	private ImageView resIcon;
	AdvConfigBean advConfig;
	PopupCacheBean popupCache;

	/**
	 * Set by createView and read once by initView: true only when a fresh root view was just
	 * inflated.
	 */
	private boolean viewNeedsInit = false;

	@Override
	protected void initData(Bundle savedState) {
		cacheStore = CacheStore.get(context);
		totalTask = new AsyncTaskHandler<>(context);
		totalDialogTask = new AsyncTaskHandler<>(context, true);
		stringTask = new AsyncTaskHandler<>(context);
		imageLoader = ImageLoader.getInstance();
		redPointTask = new AsyncTaskHandler<>(context);
	}

	@Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle state) {
        // On the first call it inflates and flags initView to do the full setup. Later calls reuse
        // the same view and leave the wiring as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.newfragment_project_detail,
                    null);
            viewNeedsInit = true;
        } else {
            viewNeedsInit = false;
        }
        // A reused view may still be attached to the container from the previous creation. Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	protected void configActivity(BaseActivity baseActivity) {
		baseActivity.setBackVisible(false);
		baseActivity.setRightVisible(false);
		baseActivity.setTitleText("");
	}

	@Override
	protected void initView(View v) {
		// Full setup runs only for a freshly inflated root view. A reused view keeps its listeners
		// and only reloads the totals in the else branch.
		if (viewNeedsInit) {
			viewNeedsInit = false;
			bankListTask = new AsyncTaskHandler<>(context,false);
			// Registered here once per inflated root and unregistered in onDestroy, which lets
			// loginSuccess receive the "login_success" event.
			EventBus.getDefault().register(this);
			floatWindowTask = new AsyncTaskHandler<>(context, true);
			listView = (XListView) v.findViewById(R.id.xListView);
			// Pull-to-refresh starts disabled. refreshUserState turns it on only for a logged-in
			// user.
			listView.setPullRefreshEnable(false);
			listView.setPullDownEnable(false);
			listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					refreshUserState();
					loadRechargeHint();
				}
				@Override
				public void onLoadMore() {

				}
			});
			headerView = LayoutInflater.from(context).inflate(R.layout.fragment_resource, listView, false);
			parentLayout = (LinearLayout) headerView.findViewById(R.id.parent);
			contentLayout = (RelativeLayout) headerView.findViewById(R.id.rl_content);
			headerView.findViewById(R.id.xt_login).setOnClickListener(this);
			headerView.findViewById(R.id.xt_res).setOnClickListener(this);
			listView.addHeaderView(headerView);
			// The list has no rows of its own; the empty adapter lets the header scroll inside the
			// list view.
			listView.setAdapter(new EmptyListAdapter());
			walletLayout = (RelativeLayout) headerView.findViewById(R.id.resource_wallet);
			investingLayout = (RelativeLayout) headerView.findViewById(R.id.resource_investing);
			investingLayout.setOnClickListener(this);
			investRecordLayout = (LinearLayout) headerView.findViewById(R.id.resource_invest_record);
			headerView.findViewById(R.id.resource_wallet_in).setOnClickListener(this);
			headerView.findViewById(R.id.resource_wallet_out).setOnClickListener(this);
			amountLayout = (RelativeLayout) headerView.findViewById(R.id.ll_amount);
			amountLayout.setOnClickListener(this);
			messageRedDot = (TextView) headerView.findViewById(R.id.mesRed);
			couponRedDot = (TextView) headerView.findViewById(R.id.jl_red);
			headerView.findViewById(R.id.rl_mesage).setOnClickListener(this);
			totalText = (TextView) headerView.findViewById(R.id.resource_total_text);
			interestText = (TextView) headerView.findViewById(R.id.resource_interest_text);
			walletText = (TextView) headerView.findViewById(R.id.resource_wallet_text);
			showIcon = (ImageView) headerView.findViewById(R.id.icon_show);
			headerView.findViewById(R.id.ll_more).setOnClickListener(this);
			headerView.findViewById(R.id.rel_telephone_3).setOnClickListener(this);
			giftIcon = (ImageView) headerView.findViewById(R.id.iv_gift);
			walletLayout.setOnClickListener(this);
			investRecordLayout.setOnClickListener(this);
			// Must run after listView, headerView, parentLayout, contentLayout, the three total
			// texts and couponRedDot are assigned above, because it writes to all of them.
			refreshUserState();
			initStartDialog();
			shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_share);
			shareLayout.setOnClickListener(this);
			initOptionalViews();
			headerView.findViewById(R.id.ll_bank_card).setOnClickListener(this);
			headerView.findViewById(R.id.ll_money_record).setOnClickListener(this);
			headerView.findViewById(R.id.ll_invite_friend).setOnClickListener(this);
			redBagHintText = (TextView) headerView.findViewById(R.id.tv_red_bag_hint);
			bottomLineText = (TextView) headerView.findViewById(R.id.tv_bottom_line);
			configText = (TextView) headerView.findViewById(R.id.tv_config_text);
			configIcon = (ImageView) headerView.findViewById(R.id.iv_config);
			inviteHintText = (TextView) headerView.findViewById(R.id.tv_invite_hint);
			headerView.findViewById(R.id.rel_recharge).setOnClickListener(this);
			headerView.findViewById(R.id.rel_withdraw).setOnClickListener(this);
			parentLayout.setOnClickListener(this);
			// Needs bottomLineText, which is assigned a few lines earlier.
			loadBankDesc();
			ConfigHelper.bindConfigView(context, configIcon, configText);
			TextConfigBean textConfigBean = ConfigHelper.getTextConfig();
			if (textConfigBean != null && !TextUtils.isEmpty(textConfigBean.getInviteFriendDesc())) {
				inviteHintText.setText(textConfigBean.getInviteFriendDesc());
			}
			if (textConfigBean != null && !TextUtils.isEmpty(textConfigBean.getRegisterButtonPicture())) {
				ImageLoadHelper.with(context).load(textConfigBean.getRegisterButtonPicture()).into(giftIcon);
			}
			// Looked up from the fragment's root rather than the header. The icon is made visible
			// only by loadFloatWindow, after advConfig has been assigned.
			resIcon = (ImageView) findView(R.id.iv_res);
			resIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ConfigHelper.openAdv(context, advConfig.getsAdvSuspend());
					}
				});
		} else {
			// A reused view skips all wiring above and only refreshes the balance figures.
			loadTotal();
		}
	}

	/* Updates the message and coupon badges */
	private void loadRedPoint() {
		// A null result leaves the badges and the expiry tip unchanged.
		Task.redPoint(redPointTask, new AsyncTaskHandler.ResultCallback<RedPointBean>() {
			@Override
			public void onSuccess(RedPointBean data) {
				if (data != null) {
					int couponTotal = data.getUserCouponTotal();
					int messageCount = data.getPersonMessageCount();
					// A count above zero shows as its number, so 3 unread messages show "3". Zero
					// or less hides the badge.
					if (messageCount > 0) {
						messageRedDot.setText("" + messageCount);
						messageRedDot.setVisibility(View.VISIBLE);
					} else {
						messageRedDot.setVisibility(View.GONE);
					}
					if (couponTotal > 0) {
						couponRedDot.setText("" + couponTotal);
						couponRedDot.setVisibility(View.VISIBLE);
					} else {
						couponRedDot.setVisibility(View.GONE);
					}
					// The coupon expiry tip arrives as HTML and is rendered with its markup.
					redBagHintText.setText(Html.fromHtml(data.getCouponExpireTip()));
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// Runs through BaseFragment's lazy loading, which isLazyLoad enables, and again from
		// onHiddenChanged each time the page is shown.
		loadFloatWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while detached, since the refresh touches views and starts tasks with the
		// fragment's context.
		if (getActivity() != null) {
			refreshUserState();
			// Removing the pending task first keeps quick resume and show events from stacking
			// several runs. Only the last one fires, 200 ms later.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200);
		}
		Log.i("onreume", "====onreume====");
	}

	/**
	 * Posted with a delay by onResume and onHiddenChanged, so both hints run after the page has
	 * settled.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			showFirstRegisterHint();
			loadRechargeHint();
		}
	};

	private void showFirstRegisterHint() {
		// The prefs flag is read and cleared only while the list is visible. If the list is
		// hidden, the flag stays for a later call.
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			// A non-empty flag means a registration just finished: the list scrolls back to the
			// header and a hint screen opens.
			if (!TextUtils.isEmpty(PrefsStore.getInstance().get("first_registe_success_key", ""))) {
				listView.setSelection(0);
				listView.setSelectionAfterHeaderView();
				listView.smoothScrollToPosition(0);
				startActivity(new Intent(context, HintToastActivity.class));
			}
			// Cleared on every visible pass, so the hint screen opens at most once per
			// registration.
			PrefsStore.getInstance().put("first_registe_success_key", "");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("isVisibleToUser", "=====" + isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only when the page becomes visible again. Any open popup is cancelled before
		// loadFloatWindow's result can show it anew.
		if (!hidden) {
			loadData();
			// startDialog stays null until initStartDialog has run in the first initView pass.
			if (startDialog != null) {
				startDialog.cancel();
			}
			if (UserManager.isLogin()) {
				refreshUserState();
			}
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 500);
		}
	}

	private void showTotal() {
		// "%.2f" rounds to two decimals, so 1234.567 becomes "1234.57" before formatAmount formats
		// it further. The other two fields are shown without that step.
		totalText.setText(MoneyFormatter.formatAmount(String.format("%.2f", total.accountTotal)));
		walletText.setText(String.format("%.2f", total.waitAmount));
		interestText.setText(String.format("%.2f", total.totalInvestInterest));
	}

	private void clearTotals() {
		// Shows the masked placeholder from DisplayUtils in place of each amount.
		totalText.setText(DisplayUtils.getMaskedText());
		walletText.setText(DisplayUtils.getMaskedText());
		interestText.setText(DisplayUtils.getMaskedText());
	}

	private void refreshUserState() {
		// Cached for the page; the checks below ask UserManager again rather than reading this
		// field.
		loggedIn = UserManager.isLogin();
		// Logged out: shows "--" for each amount, ends any refresh spinner and shows the panels
		// that hold the login and register buttons.
		if (!UserManager.isLogin()) {
			listView.setPullRefreshEnable(false);
			if (totalText != null) {
				totalText.setText("--");
			}
			walletText.setText("--");
			interestText.setText("--");
			listView.stopRefresh();
			headerView.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			couponRedDot.setVisibility(View.GONE);
		} else {
			loadRedPoint();
			listView.setPullRefreshEnable(true);
			headerView.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			loadTotal();
			// Only the very first logged-in load goes through totalDialogTask; every later load
			// uses totalTask.
			firstTotalLoad = false;
			loadPayWayList();
		}
	}

	private void loadTotal() {
		// The handler is picked when the call is made, so only a call made while firstTotalLoad is
		// still true goes through totalDialogTask.
		Task.getTotal(firstTotalLoad ? totalDialogTask : totalTask, new AsyncTaskHandler.ResultCallback<TotalBean>() {
            @Override
            public void onSuccess(TotalBean data) {
                // Stored even when null, so the ll_amount click passes along whatever the last
                // load returned.
                total = data;
                if (data != null) {
                    // Logged in, the pending amount is cached in prefs as a string, for example
                    // 500.0 as "500.0", before the totals are drawn.
                    if(UserManager.isLogin()){
                        PrefsStore.getInstance().put("current_money_key", "" + data.waitAmount);
                        showTotal();
                    }else{
                        // Logged out, the third figure shows waitInterest, unlike showTotal, which
                        // shows totalInvestInterest.
                        totalText.setText(String.format("%.2f", total.accountTotal));
                        walletText.setText(String.format("%.2f", total.waitAmount));
						interestText.setText(String.format("%.2f", total.waitInterest));
                    }
                } else if (messageTextView != null) {
                    messageTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResult(AsyncResult ar) {
                super.onResult(ar);
                // Runs after success and after errors alike, so a pull-to-refresh spinner always
                // ends once the totals call returns.
                listView.stopRefresh();
            }
        });
	}

	@Override
	protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActionClick(int which) {
	}

	@Override
	public void onClick(View v) {
		// Most cases check login at click time and send a logged-out user to the login screen with
		// the same arguments.
		switch (v.getId()) {
			case R.id.ll_amount:
				if (!UserManager.isLogin()) {
					ProjectNavigator.openLoginOrRegister(context, false, true);
					break;
				}
				Bundle totalArgs = new Bundle();
				// Hands the last loaded totals to the detail screen. This can be null if no totals
				// load has returned data yet.
				totalArgs.putSerializable("key_total",total);
				ProjectNavigator.openTotalDetail(context, totalArgs);
				break;
			case R.id.resource_investing:
				if (UserManager.isLogin()) {
					if (total != null) {
						ProjectNavigator.openInvestDetail(context, 1, total.totalInvestInterest);
					}
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);
				}
				break;
			case R.id.rel_recharge:
				Bundle b = new Bundle();
				b.putInt("_TYPE", 1);
				// _TYPE 1 opens the transfer screen for money in and 2 for money out. The result
				// comes back under WalletFragment's request code.
				ProjectNavigator.startFragmentForResult(context, WalletInOutFragment.class, "", b, WalletFragment.REQ_WALLET_IN_OUT);
				MobclickAgent.onEvent(context, "transferin");
				break;
			case R.id.rel_withdraw:
				// bankList starts empty and is filled by loadPayWayList, so withdrawing is refused
				// until at least one bound card has loaded.
				if(!bankList.isEmpty()) {
					Bundle b1 = new Bundle();
					b1.putInt("_TYPE", 2);
					ProjectNavigator.startFragmentForResult(context, WalletInOutFragment.class, "", b1, WalletFragment.REQ_WALLET_IN_OUT);
					MobclickAgent.onEvent(context, "transferout");
				}else{
					showMessage("请先绑卡");
				}
				break;
			case R.id.rl_mesage:
				if (UserManager.isLogin()) {
					ProjectNavigator.startFragment(context, SystemMessageFragment
							.class, "个人消息", getArguments());
				}
				break;
			case R.id.resource_invest_record:
				if (UserManager.isLogin()) {
					ProjectNavigator.openInvestRecord(context);
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);
				}
				break;
			case R.id.resource_wallet_in:
				if (UserManager.isLogin()) {
					if (total != null) {
						ProjectNavigator.openInvestDetail(context, 0, total.totalInvestCapital);
					}
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);

				}
				break;
			case R.id.resource_wallet_out:
				if (UserManager.isLogin()) {
					ProjectNavigator.openWalletOut(context, null);

				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);

				}
				break;
			case R.id.resource_wallet:
				if(UserManager.isLogin()) {
					ProjectNavigator.startFragment(context, WalletFragment.class, "", null);
					MobclickAgent.onEvent(context, "account");
				}
				break;
			case R.id.ll_money_record:
				ProjectNavigator.startFragment(context, RecordListAdapter.class, "资金记录", null);
				break;
			case R.id.ll_bank_card:
				ProjectNavigator.openBankCard(context);
				break;
			case R.id.ll_invite_friend:
				ProjectNavigator.openWebPage(context, "https://web.lender.example/investFriend/views/investIndex.html#/index");
				break;
			case R.id.ll_more:
				if (UserManager.isLogin()) {
					ProjectNavigator.openMore(context);
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);
				}
				break;
			case R.id.rel_telephone_3:
				// Dials the number held in the telephone_2 string resource, after confirming
				// through a popup.
				callPhone(context.getResources().getString(R.string.telephone_2));
				break;
			case R.id.li_vip:
				if (UserManager.isLogin()) {
					ProjectNavigator.openVip(context, 1, total.totalInvestInterest);
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);
				}
				break;
			case R.id.li_kf:
				if (UserManager.isLogin()) {
					openCustomerService(context,
							"www.lender.example", "理财", null);
				} else {
					ProjectNavigator.openLoginOrRegister(context, false, true);
				}
				break;
			case R.id.ll_share:
				// Opens the share grid whether or not a user is logged in.
				showShareDialog();
				break;
			case R.id.xt_login:
				ProjectNavigator.openLoginOrRegister(context, false, true);
				break;
			case R.id.xt_res:
				ProjectNavigator.openLoginOrRegister(context, false, false);
				break;
			case R.id.mine_avatar_img:
				if (UserManager.isLogin()) {
                    ProjectNavigator.openInvestRecord(context);
                } else {
                    ProjectNavigator.openLoginOrRegister(context, false, true);
                }
				break;
			default:
				break;
		}
	}

	private CallPopup phoneDialog = null;

	/**
	 * Each call builds a new popup and keeps the newest in phoneDialog.
	 */
	private void callPhone(final String phone) {
		CallPopup.CallListener callListener = new CallPopup.CallListener() {

			@Override
			public void onCall(int which) {
				// ACTION_CALL places the call directly, without the dialer's confirmation step,
				// and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			}
		};
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_make_phone, null);
		// Centred over rootView. The chosen entry index "which" does not affect the number
		// dialled.
		phoneDialog = new CallPopup(activity, view, callListener,
				phone);
		phoneDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void openIncomeExpenseDetail() {
		// Builds a two-tab pager. Both tabs use the same list fragment and adapter, and _TYPE 1
		// shows income while 2 shows expenses, the same codes as the transfer screen.
		StonePagerFragment.PagerTab pagerTab = new StonePagerFragment.PagerTab();
		Bundle bundleIn = new Bundle();
		bundleIn.putInt("_TYPE", 1);
		bundleIn.putSerializable("LIST_ADAPTER", RecordListAdapter.class);
		pagerTab.add(StoneListFragment2.class, "收入",
				bundleIn);
		Bundle bundleOut = new Bundle();
		bundleOut.putInt("_TYPE", 2);
		bundleOut.putSerializable("LIST_ADAPTER",
				RecordListAdapter.class);
		pagerTab.add(StoneListFragment2.class, "支出",
				bundleOut);
		Bundle extras = new Bundle();
		// Tab 0 makes the income tab open first.
		extras.putInt("_SELECT_TAB",
				0);
		ProjectNavigator.startPagerForResult(context, pagerTab, "收支明细", extras, WalletFragment.REQ_TRANSFER_DETAILS);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the register call in initView's first pass.
        EventBus.getDefault().unregister(this);
	}

	public void openCustomerService(Context context, String referrer, String groupId,
									ProductDetail buildProductDetail) {
		// Forwards all four arguments unchanged; the product detail may be null, as the li_kf
		// click passes.
		ChatHelper.openChat(context, referrer, groupId, buildProductDetail);
	}

	private String appendTimestamp(String url) {
		// A null url yields the bare millisecond timestamp. Otherwise the digits are appended with
		// no separator, so "x" becomes "x12345" when the clock reads 12345.
		if (url == null) {
			url = String.valueOf(System.currentTimeMillis());
		} else {
			url += System.currentTimeMillis();
		}
		return url;
	}

	public static DisplayImageOptions defaultAvatarOptions() {
		// Neither memory nor disk cache is used. RGB_565 takes 2 bytes per pixel against 4 for
		// ARGB_8888, and the same default avatar covers failed loads and empty URIs.
		return new DisplayImageOptions.Builder()
				.cacheOnDisk(false)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.mine_user_avatar)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.mine_user_avatar).build();
	}

	@Subscriber(tag = "login_success")
	private void loginSuccess(String loginSuccess) {
		// Only the payload "001" triggers a refresh; any other value on this tag is ignored.
		if (loginSuccess.equals("001")) {
			refreshUserState();
		}
	}

	private void showShareDialog(){
		// The dialog is shown before its content is set on its window. The grid can only be looked
		// up after setContentView.
		final Dialog dialog = new Dialog(getActivity(),R.style.my_dialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_share_new);
		GridView gv_share = (GridView) dialog.getWindow().findViewById(R.id.gv_share);
		gv_share.setAdapter(new ShareAdapter());
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i calls the share method for target i, matching the order of shareIcons
				// and shareLabels. Every pick then closes the dialog.
				switch (i) {
					case 0:
						shareWechat();
						break;
					case 1:
						shareWechatFriend();
						break;
					case 2:
						shareSina();
						break;
					case 3:
						shareQq();
						break;
					case 4:
						shareQzone();
						break;
				}
				dialog.dismiss();
			}
		});
	}

	private void shareWechat() {
		// Each share builds a new SharePopup with the same arguments and passes the target index 0
		// to 4.
		new SharePopup(context, 4, "").share(0);
	}

	private void shareWechatFriend() {
		new SharePopup(context, 4, "").share(1);
	}

	private void shareSina() {
		new SharePopup(context, 4, "").share(2);
	}

	private void shareQq() {
		new SharePopup(context, 4, "").share(3);
	}

	private void shareQzone() {
		new SharePopup(context, 4, "").share(4);
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
		// Encodes a bitmap to PNG bytes in memory, optionally recycling the bitmap afterwards.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Recycling comes after compress has written every byte, so the result is intact. The
		// caller must not use the bitmap after passing true.
		if(recycle) {
			bitmap.recycle();
		}
		byte[] result = baos.toByteArray();
		// Closing a ByteArrayOutputStream has no effect. The bytes were already copied out by
		// toByteArray.
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Feeds the share grid. Its item and id for position i are just i, which the click handler
	 * uses as the share target index.
	 */
	class ShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The grid size comes from shareIcons, so shareLabels must hold at least as many
			// entries.
			return shareIcons.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ShareViewHolder viewHolder = null;
			// Inflates a cell and its holder only when no recycled view is offered. Otherwise it
			// reuses the holder stored in the view's tag.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_share,null);
				viewHolder = new ShareViewHolder();
				viewHolder.label = (TextView) view.findViewById(R.id.tv_share);
				viewHolder.icon = (ImageView) view.findViewById(R.id.iv_share_icon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ShareViewHolder) view.getTag();
			}
			// Both arrays hold resource ids, so the label is set from a string resource and the
			// icon from a drawable.
			viewHolder.label.setText(shareLabels[i]);
			viewHolder.icon.setImageResource(shareIcons[i]);
			return view;
		}
	}

	class ShareViewHolder {
		public ImageView icon;
		public TextView label;
	}

	private void loadFloatWindow() {
		// A fresh bean per call. If a logged-out result has no popup, this empty bean overwrites
		// the stored one.
		popupCache = new PopupCacheBean();

		Task.getFloatWindow(floatWindowTask,"2",new AsyncTaskHandler.ResultCallback<AdvConfigBean>() {
			@Override
			public void onSuccess(AdvConfigBean data) {
				// No data leaves the popup and the floating icon as they were, as an error does.
				if (data == null) {
					return;
				}
				advConfig = data;
				// Logged-in users see a position-2 popup on every load, with no daily check. The
				// floating icon follows the suspend entry: shown with its image when present,
				// hidden when absent.
				if(UserManager.isLogin()){
					if (advConfig.getsAdvPopup() != null && advConfig.getsAdvPopup().getPos() == 2) {
						ImageLoadHelper.with(context).load(advConfig.getsAdvPopup().getImg()).placeholder(R.drawable.pop_default).into(popupImage);
						startDialog.show();
					}
					if (advConfig.getsAdvSuspend() != null) {
						resIcon.setVisibility(View.VISIBLE);
						String resUrl = advConfig.getsAdvSuspend().getImg();
						ImageLoadHelper.with(context).load(resUrl).into(resIcon);
						Log.i("IndexNewStepBean", resUrl);
					} else {
						resIcon.setVisibility(View.GONE);
					}
				}else{
					if (advConfig.getsAdvPopup() != null) {
						if (advConfig.getsAdvPopup().getPos() == 2) {
							// Logged-out users see each popup at most once per day
							if(cacheStore.get("ResourceFragment")!=null){
								PopupCacheBean storedPopup = (PopupCacheBean) cacheStore.get("ResourceFragment");
								// Shows nothing if the stored id and date match today's popup. For
								// example, stored id "7" with today's date and a new popup with id
								// 7 stays hidden, while id 8 is stored and shown.
								if((advConfig.getsAdvPopup().getId()+"").equals(storedPopup.getPopId())&&storedPopup.getPopDate().equals(DateFormatUtils.getToday())){

								}else{
									popupCache.setPopId(advConfig.getsAdvPopup().getId()+"");
									String date1 = DateFormatUtils.getToday();
									popupCache.setPopDate(date1);
									cacheStore.put("ResourceFragment",popupCache);
									ImageLoadHelper.with(context).load(advConfig.getsAdvPopup().getImg()).placeholder(R.drawable.pop_default).into(popupImage);
									startDialog.show();
								}
							}else{
								popupCache.setPopId(advConfig.getsAdvPopup().getId()+"");
								String date1 = DateFormatUtils.getToday();
								popupCache.setPopDate(date1);
								cacheStore.put("ResourceFragment",popupCache);
								ImageLoadHelper.with(context).load(advConfig.getsAdvPopup().getImg()).placeholder(R.drawable.pop_default).into(popupImage);
								startDialog.show();
							}
						}
						if (advConfig.getsAdvSuspend() != null) {
							resIcon.setVisibility(View.VISIBLE);
							String resUrl = advConfig.getsAdvSuspend().getImg();
							ImageLoadHelper.with(context).load(resUrl).into(resIcon);
						} else {
							resIcon.setVisibility(View.GONE);
						}
					}else{
						// With no popup, the stored record is replaced by an empty one, so the
						// next popup shows whatever its id. The floating icon is left unchanged in
						// this case.
						cacheStore.put("ResourceFragment",popupCache);
					}
				}
			}

			@Override
			public void onResult(AsyncResult ar) {
				// Result code 21013 is not reported to the user
				if(ar!=null&&ar.t!=null&&((ExecResult) ar.t).code!=21013) {
					super.onResult(ar);
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
			}
		});
	}

	Dialog startDialog;

	private void initStartDialog() {
		// Built once from initView. loadFloatWindow later fills popupImage and shows this dialog.
		startDialog = new Dialog(context, R.style.edit_AlertDialog_style);
		startDialog.setContentView(R.layout.activity_start_dialog);
		startDialog.setCanceledOnTouchOutside(false);
		Button closeButton = (Button) startDialog.findViewById(R.id.btn_close);
		popupImage = (ImageView) startDialog.findViewById(R.id.start_img);
		popupImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the action and extra data that the popup entry of advConfig carries, then
				// closes the popup.
				ActionTools.toAction(advConfig.getsAdvPopup().getAct(),advConfig.getsAdvPopup().getExt()).doAction();
				startDialog.cancel();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialog.cancel();
			}
		});
		// Zero x and y offsets leave the window at the position its gravity gives.
		// onWindowAttributesChanged applies the edited attributes.
		WindowManager.LayoutParams p = startDialog.getWindow().getAttributes();
		p.x = 0;
		p.y = 0;
		startDialog.onWindowAttributesChanged(p);
	}

    private void initOptionalViews() {
	}

	/* Loads the bound bank cards; withdrawing needs at least one */
	private void loadPayWayList() {
		// Logged out, no request is made and bankList keeps its last value.
		if(UserManager.isLogin()) {
			Task.payWayList(bankListTask, 0L, new AsyncTaskHandler.ResultCallback<List<BankResultBean.BankBean>>() {
				@Override
				public void onSuccess(List<BankResultBean.BankBean> list) {
                    // The list is replaced whole; no data or an error resets it to empty, while a
                    // failure leaves the previous list in place.
                    bankList = list == null ? new ArrayList<BankResultBean.BankBean>() : list;
				}
				@Override
				public void onError(int errCode, String errMsg) {
                    bankList = new ArrayList<>();
				}
				@Override
				protected void onFailure(String errMsg) {
					super.onFailure(errMsg);
				}
			});
		}
	}

	/* Returns 1 for an odd gender digit, 0 for an even one, -1 for an unknown length */
	private int getIdCardGender(String IdCard) {
		int iGender = 0;

		if (IdCard.length() == 18) {
			// The 17th character of an 18-character id is tested, so a "3" there gives 3 % 2 = 1
			// and a result of 1. A non-digit character makes parseInt throw NumberFormatException.
			if (Integer.parseInt(IdCard.substring(16, 17)) % 2 != 0) {
				iGender = 1;
			}
		} else if (IdCard.length() == 15) {
			// For a 15-character id, the last character is the one tested.
			if (Integer.parseInt(IdCard.substring(14)) % 2 != 0) {
				iGender = 1;
			}
		} else {
			iGender = -1;
		}
		return iGender;
	}

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

	private void loadBankDesc() {
		// Reads the text config JSON cached in prefs. Without it, or without a bank description,
		// the layout's own text stays.
		String textConfigJson = PrefsStore.getInstance().get("text_config_key", "");
		if(!TextUtils.isEmpty(textConfigJson)) {
			TextConfigBean textConfigBean = JsonUtil.parseObject(textConfigJson, TextConfigBean.class);
			if (textConfigBean != null && !TextUtils.isEmpty(textConfigBean.getBankDesc())) {
				bottomLineText.setText(textConfigBean.getBankDesc());
			}
		}
	}

	/**
	 * Starts empty so the withdraw check works before any card list has loaded.
	 */
	private List<BankResultBean.BankBean> bankList = new ArrayList<>();

    private void loadRechargeHint() {
		// Uses a fresh task handler per call. A null result leaves the previously cached hint JSON
		// in place.
		Task.getRechargeWithDrawAllHint(new AsyncTaskHandler<>(context), new AsyncTaskHandler.ResultCallback<RechargeWithdrawHintBean>() {
			@Override
			public void onSuccess(RechargeWithdrawHintBean rechargeWithdrawHintBean) {
				// Caches the hint as JSON under recharge_withdraw_hint_key, where
				// checkWechatBinding reads it back.
				if(rechargeWithdrawHintBean != null) {
					String jsonString = JsonUtil.toJSONString(rechargeWithdrawHintBean);
					PrefsStore.getInstance().put("recharge_withdraw_hint_key", jsonString);
				}
			}

			@Override
			protected void onFailure(String errMsg) {
				super.onFailure(errMsg);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				super.onError(errCode, errMsg);
			}
		});
    }

    private boolean checkWechatBinding() {
		// Works only from the cache written by loadRechargeHint. With nothing cached, it returns
		// true and shows nothing.
		String jsonString = PrefsStore.getInstance().get("recharge_withdraw_hint_key", "");
		if(!TextUtils.isEmpty(jsonString)) {
			RechargeWithdrawHintBean rechargeWithdrawHintBean = JsonUtil.parseObject(jsonString, RechargeWithdrawHintBean.class);
			// A hint message present means a dialog is shown and the method returns false. A
			// missing or empty message returns true.
			if(rechargeWithdrawHintBean.getWechatBandingHint() != null && !TextUtils.isEmpty(rechargeWithdrawHintBean.getWechatBandingHint().getHintMsg())) {
				final String hintMsg = rechargeWithdrawHintBean.getWechatBandingHint().getHintMsg();
				final HintDialog dialog = new HintDialog(context, R.layout.dialog_tie_wechat_msg);
				dialog.setMessage(hintMsg, 3);
				dialog.setPositiveButton("去绑定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						copyWechatAndOpen();
						dialog.dismiss();
					}
				});
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_tel);
				final String phoneNum = rechargeWithdrawHintBean.getWechatBandingHint().getPhoneNum();
				tv.setText(phoneNum);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + phoneNum);
						intent.setData(data);
						startActivity(intent);
					}
				});
				dialog.show();
				// Returns right after showing the dialog, without waiting for the user's choice.
				return false;
			}
		}
		return true;
	}

	private void openWechat() {
        Intent intent = new Intent();
        // Opens the messaging app by its explicit launcher activity, as a new task.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
	}

    private void copyWechatAndOpen() {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the account name from the wechat_string resource to the clipboard before telling
		// the user.
		cmb.setPrimaryClip(ClipData.newPlainText("text", context.getResources().getString(R.string.wechat_string)));
		showMessage("微信公众号已复制，马上为您跳转至微信");
		// The 5000 ms delay leaves the copied-text message on screen before the other app takes
		// over. The Handler is bound to the thread that handles the click.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openWechat();
			}
		}, 5000);
    }
}
