/*
 * Shows an account's asset totals. initData takes a TotalBean from the argument bundle and builds
 * two loaders. initView binds eight text views and fills them from that bean, and loadData fetches
 * a fresh bean through Task.getTotal and redraws the views. Every amount is shown with two
 * decimals. Clicks close the page, open the wallet screen, or open the account detail screen for
 * invested capital (type 0) or invested interest (type 1), passing the current bean's amount.
 */
package com.zenvirio.mars.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.TotalBean;
import com.zenvirio.mars.net.task.Task;

import java.util.ArrayList;
import java.util.List;

import luki.x.task.AsyncResult;

import unnamed.AsyncTaskHandler;
import unnamed.ChartEntry;
import unnamed.ProjectNavigator;

public class TotalFragment extends BaseFragment implements OnClickListener {

	private TotalBean totalBean;
	private AsyncTaskHandler<TotalBean> dialogLoader;
	

	private TextView waitAmountView;
	private TextView waitCapitalView;
	private TextView waitInterestView;

	private TextView accountTotalInvestCapitalView;
	private TextView totalInvestInterestView;

	private TextView handOutCapitalView;
	private TextView handOutWalletView;
	private TextView accountTotalView;
	private AsyncTaskHandler<TotalBean> normalLoader;
	/**
	 * Only the first loadData() call uses dialogLoader, the loader that shows a loading dialog.
	 * Every later call uses normalLoader.
	 */
	private Boolean firstLoad = true;
	

	@Override
	protected void initData(Bundle bundle) {
		normalLoader = new AsyncTaskHandler<TotalBean>(context);
		dialogLoader = new AsyncTaskHandler<TotalBean>(context, true);

		// An entry of another type throws ClassCastException here. A missing entry leaves
		// totalBean null, which fails later in showTotals because it reads every field.
		totalBean = (TotalBean) bundle.getSerializable("key_total");

	}

	@Override
	protected View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from the XML are not
		// applied; the base class places the returned view.
		return inflater.inflate(R.layout.fragment_total,null);
	}

	@Override
	protected String getTitle() {
		return "总资产";
	}

	@Override
	protected void initView(View v) {

		v.findViewById(R.id.layout_to_money).setOnClickListener(this);
		v.findViewById(R.id.layout_to_profit).setOnClickListener(this);
		waitAmountView=(TextView)v.findViewById(R.id.total_waitAmount);
		waitCapitalView=(TextView)v.findViewById(R.id.total_waitCapital);
		waitInterestView=(TextView)v.findViewById(R.id.total_waitInterest);
		accountTotalInvestCapitalView=(TextView)v.findViewById(R.id.total_totalInvestCapital);
		totalInvestInterestView=(TextView)v.findViewById(R.id.total_totalInvestInterest);
		handOutCapitalView=(TextView)v.findViewById(R.id.total_handOutCapital);
		handOutWalletView=(TextView)v.findViewById(R.id.total_handOutWallet);
		accountTotalView=(TextView)v.findViewById(R.id.total_accountTotal);
		v.findViewById(R.id.iv_back).setOnClickListener(this);
		v.findViewById(R.id.rel_asset_blance).setOnClickListener(this);

		// The first draw uses the bean passed in the arguments, so the screen shows figures before
		// any network load finishes.
		showTotals();
	}

	@Override
	protected void loadData() {
		
		Task.getTotal(firstLoad?dialogLoader:normalLoader, new AsyncTaskHandler.ResultCallback<TotalBean>() {

			@Override
			public void onSuccess(TotalBean total) {
				// Replacing the bean also changes the amounts that later clicks on the two detail
				// rows pass on.
				totalBean = total;
				showTotals();
			}

			@Override
			public void onComplete(AsyncResult r) {
				super.onComplete(r);
			}

		});
		firstLoad=false;
	}

	private void showTotals() {
		// "%.2f" uses the default locale with no grouping, so 1234.5 shows as "1234.50", and in
		// locales with a decimal comma it shows as "1234,50".
		accountTotalView.setText(String.format("%.2f", totalBean.accountTotal));
		waitAmountView.setText(String.format("%.2f", totalBean.waitAmount));
		waitCapitalView.setText(String.format("%.2f", totalBean.waitCapital));
		waitInterestView.setText(String.format("%.2f", totalBean.waitInterest));
		accountTotalInvestCapitalView.setText(String.format("%.2f", totalBean.totalInvestCapital));
		totalInvestInterestView.setText(String.format("%.2f", totalBean.totalInvestInterest));
		handOutCapitalView.setText(String.format("%.2f", totalBean.handOutCapitail));
		handOutWalletView.setText(String.format("%.2f", totalBean.handOutWallet));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.iv_back:
			closePage();
			break;
		case R.id.rel_asset_blance:
			// Opens the wallet screen with an empty title and no arguments, and then logs the
			// "account" analytics event.
			ProjectNavigator.startFragment(context, WalletFragment.class,
					 "", null);
			MobclickAgent.onEvent(context, "account");
			break;
		case R.id.layout_to_money:
			// The second argument picks the detail type: 0 for invested capital here, 1 for
			// invested interest below. Each passes the matching total from the current bean.
			ProjectNavigator.showAccountDetail(context,0,totalBean.totalInvestCapital);
			break;
		case R.id.layout_to_profit:
			ProjectNavigator.showAccountDetail(context,1,totalBean.totalInvestInterest);
			break;
		default:
			break;
		}
	}

	/**
	 * Pairs four of the bean's amounts, each narrowed from double to float, with one color
	 * resource each, in the order wait amount, wait capital, wait interest, wallet.
	 */
	private void buildChartEntries(){
		List<ChartEntry> entries = new ArrayList<ChartEntry>();
		entries.add(new ChartEntry((float) totalBean.waitAmount,
				context.getResources().getColor(R.color.yellow_rate)));
		entries.add(new ChartEntry((float) totalBean.waitCapital,
				context.getResources().getColor(R.color.pink_money)));
		entries.add(new ChartEntry(
				(float) totalBean.waitInterest, context.getResources().getColor(
						R.color.blue_profit)));
		entries.add(new ChartEntry((float) totalBean.handOutWallet,
				context.getResources().getColor(R.color.pin_profit)));
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	 protected boolean isBackEnabled() {
		 return true;
	 }
}
