/*
 * Shows the page reached after a type-2 login. It fills the gift and project texts from the remote
 * text config, sets its title from ActionTools JSON passed as the _DATA argument, and offers three
 * actions. The success button parses that JSON again, picks an action from the project id, runs it
 * and then closes the page. The copy row puts a configured account string on the clipboard and
 * launches another app 1.5 seconds later.
 */
package com.zenvirio.mars.ui.fragment.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.TextConfigBean;
import com.zenvirio.mars.extra.ActionTools;

import unnamed.ConfigHelper;
import unnamed.JsonUtil;

public class LoginSuccessFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleText,presentText,projectText,giftText;
	private TextView successBidText;
	private TextView finishText;
	private TextView loginTextView;
	private ImageView configImage;
	private View wechatLayout;
	private View rootView;

	/**
	 * ActionTools JSON from _DATA; Bundle.getString returns null when the key is absent, and the
	 * TextUtils.isEmpty checks cover both null and empty.
	 */
	private String actionData="";



	@Override
	protected void initArguments(Bundle arguments) {
		super.initArguments(arguments);
		actionData = arguments.getString("_DATA");
	}

	@Override
	protected String getPageName() {
		return "登录注册";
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
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//设置键盘弹出方式
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_login_success, container, false);
		return rootView;
	}

	@Override
	protected void initView(View rootView) {
		finishText= (TextView) rootView.findViewById(R.id.tv_finish);
		giftText = (TextView) rootView.findViewById(R.id.tv_register_success_get_present);
		presentText = (TextView) rootView.findViewById(R.id.tv_big_present);
		projectText = (TextView) rootView.findViewById(R.id.tv_high_percent);
		successBidText= (TextView) rootView.findViewById(R.id.tv_success_bid);
		wechatLayout= rootView.findViewById(R.id.ll_wechat);
		loginTextView = (TextView) rootView.findViewById(R.id.tv_login_text);
		configImage = (ImageView) rootView.findViewById(R.id.iv_login_config);
		titleText= (TextView) rootView.findViewById(R.id.tv_title);

		wechatLayout.setOnClickListener(this);
		finishText.setOnClickListener(this);
		finishText.setVisibility(View.VISIBLE);
		successBidText.setOnClickListener(this);
		applyConfig();
	}

	/**
	 * 展示注册礼包、新手项目提示与按钮文字
	 */
	private void applyConfig(){
		// Each configured text replaces the layout text only when it is non-empty.
		TextConfigBean textCb = ConfigHelper.getTextConfig();
		if (null != textCb) {
			String registerGift = textCb.getRegisterGiftTip();
			if (!TextUtils.isEmpty(registerGift)) {
				presentText.setText(registerGift);
				giftText.setText("您已获得"+registerGift);
			}
			String projects = textCb.getNoviceProjectTip();
			if (!TextUtils.isEmpty(projects)) {
				projectText.setText(projects);
			}
			String tipText = textCb.getNoviceBtnTip();
			if (!TextUtils.isEmpty(tipText)) {
				successBidText.setText(tipText);
			}
		}
		// 获取与显示appinfo并放置到页面上
		ConfigHelper.bindConfigView(context, configImage, loginTextView);
		// The title shows the text field of the passed ActionTools, which the login page fills
		// with its button text.
		if (!TextUtils.isEmpty(actionData)){
			ActionTools tools=JsonUtil.parseObject(actionData,ActionTools.class);
			titleText.setText(tools.text);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==wechatLayout){ //微信公众号复制
			copyWechatAccount();
		}else if(v==finishText){ //完成
			activity.onBackPressed();
		}else if(v==successBidText){//成功投标
			handleAction();
		}
	}

	/**
	 * 成功投标特殊处理
	 */
	private void handleAction(){
		if(!TextUtils.isEmpty(actionData)){
			ActionTools tools=JsonUtil.parseObject(actionData,ActionTools.class);
			if(tools!=null){
				// A positive project id selects action 6 and anything else selects action 100;
				// ActionTools.doAction acts on the chosen value.
				if (tools.id>0){
					tools.action=6;
				}else {
					tools.action=100;
				}
				Runnable  closeRunnable = new Runnable() {
					@Override
					public void run() {
						((CommonActivity)getActivity()).closeFragment(LoginSuccessFragment.this);
					}
				};
				tools.doAction();
				// The close is posted 200 ms after doAction and casts the host to CommonActivity;
				// without action data, the page just goes back instead.
				handler.postDelayed(closeRunnable, 200);
			}

		}else {
			activity.onBackPressed();
		}
	}


	@Override
	protected boolean handleBack() {
		return super.handleBack();
	}


	/**
	 * 打开微信
	 */
	private void openWechat() {
		Intent intent = new Intent();
		// Starts the launcher activity of the named package through an explicit component in a new
		// task; if that app is missing, startActivity throws ActivityNotFoundException, and the
		// catch turns it into a message.
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		try {
			startActivity(intent);
		} catch (Exception e) {
			showMessage("打开微信失败");
		}
	}

	/**
	 * 复制微信公众号
	 */
	private void copyWechatAccount() {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text",
				context.getResources().getString(R.string.wechat_string)));
		showMessage("微信公众号已复制，马上为您跳转至微信");
		// Keeps the copy message on screen for 1500 ms before switching apps; the new Handler
		// posts to the looper of the thread that calls this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openWechat();
			}
		}, 1500);
	}

}
