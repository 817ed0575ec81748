/*
 * Drives a phone-number and SMS-code screen that works either as login or as registration, chosen
 * by the IS_LOGIN argument and switched to registration by the go-register views. initArguments
 * must run before initView, because it creates the request handlers and the preferences store that
 * initView reads the saved account from. DelayedTextWatcher debounces typing in the two inputs,
 * enabling the code link at exactly 11 characters and the submit button at exactly 6.
 * requestSmsCode saves the send time and account so that startCountdown, called on every resume,
 * can rebuild the resend button state. doLogin saves the returned user, notifies listeners, and
 * then either opens the success page or calls closePage.
 */
package com.zenvirio.mars.ui.fragment.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.bean.TextConfigBean;
import com.zenvirio.mars.bean.UserBean;
import com.zenvirio.mars.extra.ActionTools;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.widget.LinearLayoutView;

import luki.x.task.AsyncResult;

import org.simple.eventbus.EventBus;

import unnamed.ProjectNavigator;
import unnamed.UserManager;
import unnamed.AsyncTaskHandler;
import unnamed.ConfigHelper;
import unnamed.NetworkUtil;
import unnamed.PrefsStore;
import unnamed.DisplayUtils;
import unnamed.CallPopup;
import unnamed.JsonUtil;
import unnamed.ImageLoadHelper;

public class LoginFragment2 extends BaseFragment implements View.OnClickListener,
		CallPopup.CallListener,LinearLayoutView.OnStateChangeListener {
	/**是否显示登录**/
	private boolean isLogin=true;

	private EditText accountInput, codeInput;
	private TextView titleText,goRegisterText,loginButton,loginCodeView,goRegister2Text,ydlcText;
	private TextView getCodeButton;
	private TextView loginTextView;
	private ImageView configImage;
	private ImageView sameCardImage,bigPresentImage;
	private LinearLayout secLayout;
	private LinearLayout agreeLayout,agreeLayout1;
	private LinearLayout serverLayout;
	private View  goRegisterView,goRegister2View;
	/**
	 * Trimmed account text last captured by requestSmsCode or doLogin; the SMS success callback
	 * saves whichever value is here at that moment.
	 */
	private String phoneNumber;
	private View rootView;
	private View lineView;
	/**点登录按钮的请求任务**/
	private AsyncTaskHandler<UserBean> loginTask;
	/**获取验证码的请求任务**/
	private AsyncTaskHandler<String> smsTask;
	/**
	 * Holds REG_ACCOUNT, which prefills the account input, and REG_TIME, the millisecond timestamp
	 * whose key is handed to DisplayUtils.startCountdown.
	 */
	private PrefsStore prefs;

	@Override
	public void onStateChange(int state) {
	}

	@Override
	protected void initArguments(Bundle arguments) {
		super.initArguments(arguments);
		smsTask = new AsyncTaskHandler<String>(context);
		loginTask = new AsyncTaskHandler<UserBean>(context, true, false);
		// A missing IS_LOGIN key falls back to login mode.
		isLogin = arguments.getBoolean("IS_LOGIN", true);
		prefs = PrefsStore.getInstance();
		// Registers on the default EventBus; doLogin posts its login_success event on this same
		// bus.
		EventBus.getDefault().register(this);
	}

	@Override
	protected String getPageName() {
		return "登录注册";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting on every resume rebuilds the resend button state from the REG_TIME key when
		// the page comes back to the foreground.
		startCountdown();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//设置键盘弹出方式
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_login_2,container,false);
		return rootView;
	}

	@Override
	protected void initView(View rootView) {
		accountInput = (EditText) rootView.findViewById(R.id.login_account);
		codeInput = (EditText) rootView.findViewById(R.id.login_code);
		getCodeButton = (TextView) rootView.findViewById(R.id.login_get_code);
		loginButton = (TextView) rootView.findViewById(R.id.login_login);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Prefills the account that last received a code successfully and puts the cursor after
		// its last character.
		accountInput.setText(prefs.get("REG_ACCOUNT", ""));
		accountInput.setSelection(accountInput.getText().length());
		titleText= (TextView) rootView.findViewById(R.id.tv_title);
		goRegisterText= (TextView) rootView.findViewById(R.id.tv_get_2188);
		agreeLayout= (LinearLayout) rootView.findViewById(R.id.ll_agree);
		agreeLayout1= (LinearLayout) rootView.findViewById(R.id.ll_agree_1);
		rootView.findViewById(R.id.tv_risk_hint).setOnClickListener(this);
		rootView.findViewById(R.id.tv_login_protocol).setOnClickListener(this);
		rootView.findViewById(R.id.tv_risk_hint_1).setOnClickListener(this);
		rootView.findViewById(R.id.tv_login_protocol_1).setOnClickListener(this);
		loginTextView = rootView.findViewById(R.id.tv_login_text);
		configImage = rootView.findViewById(R.id.iv_login_config);
		sameCardImage= rootView.findViewById(R.id.iv_same_card);
		bigPresentImage= rootView.findViewById(R.id.iv_big_present);
		serverLayout= rootView.findViewById(R.id.ll_login_server);
		goRegister2View=rootView.findViewById(R.id.ll_go_register_2);
		goRegister2Text= (TextView) rootView.findViewById(R.id.tv_get_2188_2);
		ydlcText = (TextView) rootView.findViewById(R.id.tv_ydlc);
		goRegisterView=rootView.findViewById(R.id.ll_go_register);
		goRegisterView.setOnClickListener(this);
		goRegister2View.setOnClickListener(this);
		View layoutTel=rootView.findViewById(R.id.rel_telephone_1);
		layoutTel.setOnClickListener(this);
		// Both branches show the phone row and the ydlc text and hide the promo images and server
		// layout; they differ in title, button text, agreement rows and the two go-register
		// entries, which only login mode shows.
		if (isLogin){
			titleText.setText("登录");
			bigPresentImage.setVisibility(View.GONE);
			sameCardImage.setVisibility(View.GONE);
			serverLayout.setVisibility(View.GONE);
			goRegisterView.setVisibility(View.VISIBLE);
			loginButton.setText("登录");
			agreeLayout.setVisibility(View.GONE);
			agreeLayout1.setVisibility(View.GONE);
			layoutTel.setVisibility(View.VISIBLE);
			goRegister2View.setVisibility(View.VISIBLE);
			ydlcText.setVisibility(View.VISIBLE);
		}else {
			titleText.setText("注册");
			bigPresentImage.setVisibility(View.GONE);
			sameCardImage.setVisibility(View.GONE);
			serverLayout.setVisibility(View.GONE);
			goRegisterView.setVisibility(View.GONE);
			loginButton.setText(getRegisterButtonText());
			agreeLayout.setVisibility(View.VISIBLE);
			agreeLayout1.setVisibility(View.VISIBLE);
			layoutTel.setVisibility(View.VISIBLE);
			goRegister2View.setVisibility(View.GONE);
			ydlcText.setVisibility(View.VISIBLE);
		}

		loginCodeView = rootView.findViewById(R.id.tv_login_code);
		secLayout = rootView.findViewById(R.id.ll_sec);
		lineView = rootView.findViewById(R.id.view_line);
		loginCodeView.setOnClickListener(this);

		// 获取与显示appinfo并放置到页面上
		ConfigHelper.bindConfigView(context, configImage,loginTextView);
		// Optional remote text config; when it is null, the go-register texts keep their layout
		// values.
		TextConfigBean  textCb = ConfigHelper.getTextConfig();
		if (textCb != null) {
			String tipPicPath = textCb.getRegisterPageTipPicture();
			if (!TextUtils.isEmpty(tipPicPath)) {
				ImageLoadHelper.with(context).load(tipPicPath).into(sameCardImage);
			}
			String textTipString = textCb.getLogintPageTip();
			if (!TextUtils.isEmpty(textTipString)) {
				goRegisterText.setText("去注册 " + textTipString);
				goRegister2Text.setText("去注册 " + textTipString);
			}
		}

		// The first watcher gates the code link on the account length and the second gates the
		// submit button on the code length; each needs an exact length, not a minimum.
		accountInput.addTextChangedListener(new DelayedTextWatcher(loginCodeView, 11));
		codeInput.addTextChangedListener(new DelayedTextWatcher(loginButton, 6));
		//更新按钮状态
		String account = accountInput.getText().toString().trim();
		updateButtonState(account, loginCodeView, 11);
		updateButtonState(account, loginButton, 6);
	}

	/**
	 * 输入变化后延迟检查长度并更新按钮状态
	 */
	class DelayedTextWatcher implements TextWatcher {
		/**
		 * Exact length the text must have for target to be enabled.
		 */
		private int minLength;
		private TextView target;
		public DelayedTextWatcher(TextView tv, int minLen) {
			this.target = tv;
			this.minLength = minLen;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Latest text from onTextChanged; the delayed check reads it when it fires, so only the
		 * final value of a burst of typing is judged.
		 */
		String lastText = "";
		Runnable delayedCheck = new Runnable() {
			@Override
			public void run() {
				updateButtonState(lastText, target, minLength);
			}
		};
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = s.toString();
			// Removing the pending check before reposting it debounces input: with keystrokes 100
			// ms apart, each one cancels the previous check, and only the check 200 ms after the
			// last keystroke runs.
			handler.removeCallbacks(delayedCheck);
			handler.postDelayed(delayedCheck, 200);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Hands the code button and the REG_TIME key to DisplayUtils.startCountdown and reacts to its
	 * callbacks: onStateChanged(true) and onFinish restore the clickable resend style,
	 * onStateChanged(false) greys out and disables the button, and a positive tick expands the
	 * code section.
	 */
	private void startCountdown() {
		DisplayUtils.startCountdown(getCodeButton, "REG_TIME", "", new DisplayUtils.CountdownListener() {
			@Override
			public void onStateChanged(boolean start) {
				if (start) {
					getCodeButton.setEnabled(true);
					getCodeButton.setBackgroundResource(R.drawable.view_transection_bg);
					getCodeButton.setTextColor(Color.WHITE);
					getCodeButton.setText("重新获取");
				} else {
					getCodeButton.setEnabled(false);
					getCodeButton.setBackgroundColor(Color.TRANSPARENT);
					getCodeButton.setTextColor(Color.parseColor("#999999"));
				}
			}

			@Override
			public void onFinish(boolean finish) {
				getCodeButton.setBackgroundResource(R.drawable.view_transection_bg);
				getCodeButton.setTextColor(Color.WHITE);
				getCodeButton.setText("重新获取");
				Log.i("infos", "=====isFinish===");
			}

			@Override
			public void onTick(int second) {
				// Only ticks above zero expand the code area, so a countdown still running after a
				// resume shows the code input without the user tapping the code link.
				if (second > 0){
					secLayout.setVisibility(View.VISIBLE);
					loginCodeView.setVisibility(View.GONE);
					goRegister2View.setVisibility(View.GONE);
					agreeLayout1.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				activity.onBackPressed();
				break;
			case R.id.tv_risk_hint: //风险提示
			case R.id.tv_risk_hint_1: //风险提示
				ProjectNavigator.openWebPage(context,"https://wap.app-host.example/client/warnBook");
				break;
			case R.id.tv_login_protocol: //用户协议
			case R.id.tv_login_protocol_1: //用户协议
				ProjectNavigator.openWebPage(context,"https://wap.app-host.example/client/regProtocol");

				break;
			case R.id.ll_xy:
				ProjectNavigator.openWebPage(context, "https://www.agreement-host.example/act/agree/index.html");
				break;
			// The click is counted even when requestSmsCode rejects the number and returns early.
			case R.id.login_get_code:
				requestSmsCode();
				StatisticBean.onEvent("60", "1");
				break;
			case R.id.login_login:
				doLogin();
				StatisticBean.onEvent("62", "1");
				break;
			case R.id.iv_back:
				activity.onBackPressed();
				break;
			case R.id.tv_login_code:
				playCodeAnimation();
				break;
			// Changes only the mode flag and the texts; unlike the go-register case, it leaves all
			// visibilities as they are.
			case R.id.ll_login: //登录操作切换
				isLogin=false;
				loginButton.setText(getRegisterButtonText());
				titleText.setText("注册");
				break;
			// Repeats the registration branch of initView except for the phone row, so the next
			// submission counts as registration.
			case R.id.ll_go_register: //去注册
			case R.id.ll_go_register_2: //去注册
				isLogin=false;
				titleText.setText("注册");
				bigPresentImage.setVisibility(View.GONE);
				sameCardImage.setVisibility(View.GONE);
				serverLayout.setVisibility(View.GONE);
				goRegisterView.setVisibility(View.GONE);
				loginButton.setText(getRegisterButtonText());
				agreeLayout.setVisibility(View.VISIBLE);
				agreeLayout1.setVisibility(View.VISIBLE);
				goRegister2View.setVisibility(View.GONE);
				ydlcText.setVisibility(View.VISIBLE);
				break;
			case R.id.rel_telephone_2: //底部电话
			case R.id.rel_telephone_1: //底部电话1
				// The dialog's own listener dials this telephone_2 number; the fragment-level
				// onCall uses the telephone resource instead.
				String telephone = context.getResources().getString(R.string.telephone_2);
				showCallDialog(telephone);
				break;
			default:
				break;
		}
	}

	/**
	 * Checks only that the trimmed account has exactly 11 characters, then disables the button
	 * while the request runs. onComplete re-enables it, and onSuccess stores REG_TIME and
	 * REG_ACCOUNT before restarting the countdown, which may disable it again.
	 */
	private void requestSmsCode() {
		phoneNumber = accountInput.getText().toString().trim();
		if (phoneNumber.length() != 11) {
			DisplayUtils.showToast("请输入正确的手机号码");
			return;
		}
		getCodeButton.setEnabled(false);
		Task.getSmsCode(smsTask, phoneNumber, new AsyncTaskHandler.ResultCallback<String>() {
			@Override
			public void onComplete(AsyncResult result) {
				super.onComplete(result);
				getCodeButton.setEnabled(true);
			}

			@Override
			public void onErrorMessage(String errMsg) {
				showMessage(errMsg);
				DisplayUtils.showErrorToast(errMsg);
				StatisticBean.onEvent("61", "10", "msg", errMsg);
			}

			@Override
			public void onSuccess(String data) {
				DisplayUtils.showToast("验证码已发送，请注意查收");
				// Written just before startCountdown, which is given this same REG_TIME key.
				prefs.put("REG_TIME", System.currentTimeMillis());
				prefs.put("REG_ACCOUNT", phoneNumber);
				startCountdown();
				codeInput.requestFocus();
				StatisticBean.onEvent("61", "9");
				showMessage("验证码已发送，请注意查收");
			}
		});
	}

	/**
	 * Requires an 11-character account and a 6-character code, both trimmed, before calling
	 * Task.login. The same request serves login and registration; isLogin only picks which
	 * analytics event is sent on success.
	 */
	private void doLogin() {
		phoneNumber = accountInput.getText().toString().trim();
		if (phoneNumber.length() != 11) {
			DisplayUtils.showToast("请输入正确的手机号码");
			return;
		}
		String smsCode = codeInput.getText().toString().trim();
		if (smsCode.length() != 6) {
			DisplayUtils.showToast("请输入正确的验证码");
			return;
		}
		Log.i("infos",NetworkUtil.getNetworkType(context)+"-----");
		Task.login(loginTask, phoneNumber, smsCode, "", new AsyncTaskHandler.ResultCallback<UserBean>() {
			@Override
			protected void onErrorMessage(String errMsg) {

			}

			@Override
			public void onSuccess(final UserBean data) {
				// Saving comes before the preference write below, whose key is built from
				// UserManager.getUserId().
				UserManager.saveUser(data);
				// Notifies EventBus subscribers under the login_success tag, and other receivers
				// through the broadcast action.
				EventBus.getDefault().post("001", "login_success");
				activity.sendBroadcast(new Intent("cn.stlc.app.login.success"));
				showMessage(data.loginTypeTip);
				if(isLogin){
					MobclickAgent.onEvent(context,"login_confirm");
				}else {
					MobclickAgent.onEvent(context,"register_confirm");
				}
				// 记录该用户是否登录过 APP
				PrefsStore.getInstance().put("first_check_ticket_"+UserManager.getUserId(),data.isLoginedApp()+"");

				// 注册领取礼包的处理
				if (data.getLoginType()==2){
					// Login type 2 goes to the success page: the guide project id, ad URL and
					// current button text are packed as ActionTools JSON, the same shape
					// LoginSuccessFragment parses from _DATA, where text becomes its title.
					ActionTools tools=new ActionTools();
					tools.id=data.getGuideProjectId();
					tools.url=data.getGuideAdUrl();
					tools.text=loginButton.getText().toString().trim();
					Runnable closeRunnable = new Runnable() {
						@Override
						public void run() {
							((CommonActivity)getActivity()).closeFragment(LoginFragment2.this);
						}
					};
					ProjectNavigator.openLoginSuccess(context,JsonUtil.toJSONString(tools));
					// The close runs 200 ms later on the fragment's handler and casts the host to
					// CommonActivity, so this path needs that host type.
					handler.postDelayed(closeRunnable, 200);
					//记录首次注册领取礼物成功
					PrefsStore.getInstance().put("first_registe_success_key","true");
				}else {
					closePage();
				}
			}
			// Failures show the server message in a toast and are counted together with that
			// message.
			@Override
			public void onError(int code, String errMsg) {
				DisplayUtils.showErrorToast(errMsg);
				StatisticBean.onEvent("63", "10", "msg", errMsg);
			}
		});
	}

	@Override
	protected boolean handleBack() {
		return super.handleBack();
	}

	@Override
	public void onCall(int which) {
		String phoneNumber = context.getResources().getString(R.string.telephone);
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}


	/**
	 * The most recently shown call popup; each showCallDialog call replaces it.
	 */
	private CallPopup callDialog = null;

	private void showCallDialog(final String phoneNumber) {
		CallPopup.CallListener listener = new CallPopup.CallListener() {
			@Override
			public void onCall(int which) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		};
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_make_phone, null);
		callDialog = new CallPopup(activity, view, listener, phoneNumber);
		// Centred over rootView, so createView must have run first.
		callDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Returns 1 when the gender digit is odd, 0 when it is even, and -1 for any length other than
	 * 18 or 15. With 18 characters it reads index 16, so a 7 there gives 1 and a 4 gives 0; with
	 * 15 it reads the last character. A non-digit at that position makes parseInt throw
	 * NumberFormatException.
	 */
	private int getIdCardGender(String idcardNo){

		int genderCode = -1;
		if(idcardNo.length() == 18){	// 18位身份证号
			//判断倒数第二位
			if(Integer.parseInt(idcardNo.substring(16,17)) % 2 != 0){
				genderCode = 1;
			}else{
				genderCode = 0;
			}
		}else if(idcardNo.length() == 15){		// 15位身份证号
			//判断最后一位
			if(Integer.parseInt(idcardNo.substring(14)) % 2 != 0){
				genderCode = 1;
			}else{
				genderCode = 0;
			}
		}else{
			genderCode = -1;
		}
		return genderCode;
	}

	/**
	 * 展开验证码输入区域的动画
	 */
	private void playCodeAnimation() {

		// secLayout becomes visible at once while the code link scales away, and the link is
		// hidden when that animation ends. The submit button, agreement row and code input share
		// one translate animation.
		Animation codeAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_login);
		codeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				loginCodeView.setBackgroundResource(R.color.transparent);
				loginCodeView.setTextColor(Color.parseColor("#999999"));
				agreeLayout1.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginCodeView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		goRegister2View.setVisibility(View.GONE);
		loginCodeView.startAnimation(codeAnimation);
		secLayout.setVisibility(View.VISIBLE);
		Animation loginAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_login);
		Animation lineAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_point_to_line);
		Animation secAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_2);
		loginButton.startAnimation(loginAnimation);
		agreeLayout.startAnimation(loginAnimation);
		codeInput.startAnimation(loginAnimation);
		getCodeButton.startAnimation(secAnimation);
		lineView.startAnimation(lineAnimation);
		// An enabled code button means no countdown is holding it, so tapping the link also sends
		// the first code.
		if (getCodeButton.isEnabled()){
			requestSmsCode();
		}
	}

	/**
	 * Enables tv with the active background only when text has exactly minLength characters;
	 * shorter and longer text both disable it with the grey background, so a 12-character account
	 * disables the code link.
	 */
	private void updateButtonState(String text, TextView tv, int minLength) {
		if (text.length() == minLength) {
			tv.setBackgroundResource(R.drawable.view_transection_bg);
			tv.setEnabled(true);
		} else {
			tv.setBackgroundResource(R.drawable.shape_regist_gray_bg);
			tv.setEnabled(false);
		}
	}

	/**
	 * When a text config exists, the gift tip is appended without an emptiness check; otherwise
	 * the plain register label is returned.
	 */
	private String getRegisterButtonText() {
		TextConfigBean  textCb = ConfigHelper.getTextConfig();
		if (null != textCb) {
			return "注册并领取" + textCb.getRegisterGiftTip();
		}
		return "注册";
	}


}
