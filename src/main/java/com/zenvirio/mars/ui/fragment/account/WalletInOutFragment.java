/*
 * Lets the user move an entered amount into or out of the wallet; type picks the direction and the
 * wording, with 1 meaning in and any other value meaning out. initArguments fixes type and the
 * single transferTask that every tap reuses. initView binds the confirm button to transfer, and a
 * successful call reports the type back through setResultData and closes the page.
 */
package com.zenvirio.mars.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.WalletBean;
import com.zenvirio.mars.net.task.Task;

import unnamed.AsyncTaskHandler;

/**
 * Moves money into ("_TYPE" 1) or out of (2) the wallet; the type is handed back to the opener.
 */
public class WalletInOutFragment extends BaseFragment {

	private int type;
	private EditText amountInput;
	private AsyncTaskHandler<WalletBean> transferTask;

	@Override
	protected void initArguments(Bundle arguments) {
		type = arguments.getInt("_TYPE", 1);
		transferTask = new AsyncTaskHandler<WalletBean>(context, true);
	}

	@Override
	protected String getTitle() {
		// CommonActivity asks for the title before initArguments has run.
		return getArguments().getInt("_TYPE", 1) == 1 ? "转入" : "转出";
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_in_out, container, false);
	}

	@Override
	protected void initView(View contentView) {
		amountInput = (EditText) findView(R.id.wallet_amount);
		TextView confirm = (TextView) findView(R.id.wallet_confirm);
		confirm.setText(type == 1 ? "确认转入" : "确认转出");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer();
			}
		});
	}

	private void transfer() {
		// The amount is sent to Task.walletTransfer as trimmed text, and no number check is made
		// here.
		Task.walletTransfer(transferTask, type, amountInput.getText().toString().trim(),
				new AsyncTaskHandler.ResultCallback<WalletBean>() {
					@Override
					public void onSuccess(WalletBean wallet) {
						// The page closes only in onSuccess, so after a failed call it stays open
						// with the amount still entered.
						showMessage(type == 1 ? "转入成功" : "转出成功");
						Bundle data = new Bundle();
						data.putInt("_TYPE", type);
						setResultData(RESULT_OK, data);
						closePage();
					}
				});
	}
}
