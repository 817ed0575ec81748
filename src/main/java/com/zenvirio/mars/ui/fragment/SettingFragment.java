/*
 * Settings screen that opens the help, FAQ, attention and customer-service pages, shares an invite
 * link, dials a service line, starts the gesture-lock setup and logs out. Every registered row
 * sends its click to onClick, which branches on the view id. The gesture checkbox mirrors whether
 * a SUDOKO_PWD value is saved in PrefsStore; it is set in initView and again in onResume, so it
 * reflects changes made in SudokuUnlockActivity. Logout asks for confirmation in a dialog first.
 */
package com.zenvirio.mars.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qiyukf.unicorn.api.Unicorn;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.ui.SudokuUnlockActivity;

import org.simple.eventbus.EventBus;

import unnamed.CallPopup;
import unnamed.ChoiceDialog;
import unnamed.ConfirmDialog2;
import unnamed.PrefsStore;
import unnamed.ProjectNavigator;
import unnamed.SharePopup;
import unnamed.TitleBarBuilder;
import unnamed.UserManager;

public class SettingFragment extends BaseFragment implements View.OnClickListener, ChoiceDialog.ChoiceListener, CallPopup.CallListener {
    /**
     * Request code passed with the gesture screen; onActivityResult does not branch on it, and the
     * checkbox is refreshed in onResume instead.
     */
    public static final int REQUEST_GESTURE = 0x112;
    /**
     * Tag sent with the "001" payload in the logout post; subscribers registered for this tag
     * receive it.
     */
    public static final String LOGIN_SUCCESS_TAG = "login_success";
    /**
     * 返回，标题布局
     */
    private View titleBarView;

    private View rootView;

    private CheckBox gestureCheckBox;

    private PrefsStore prefs;

    /**
     * Holds the latest dial popup; each callPhone builds a new one.
     */
    private CallPopup callPopup = null;

    @Override
    protected void initData(Bundle bundle) {

        super.initData(bundle);
        // Fetched here because initView and onResume both read SUDOKO_PWD through it.
        prefs = PrefsStore.getInstance();

    }

    @Override
    protected String getTitle() {
        return "个人中心";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        return rootView;
    }

    @Override
    protected void initView(View contentView) {
        titleBarView = new TitleBarBuilder(contentView)
                .setTitle(context.getResources().getString(R.string.setting))
                .setLeftIcon(R.drawable.icon_back)
                .setLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                })
                .build();
        gestureCheckBox=(CheckBox) findView(R.id.personal_gesture_pwd);
        contentView.findViewById(R.id.rel_more).setOnClickListener(this);//使用帮助
        contentView.findViewById(R.id.rel_commom_question).setOnClickListener(this);//常见问题
        contentView.findViewById(R.id.rel_telephone_2).setOnClickListener(this);//服务热线二
        contentView.findViewById(R.id.person_logout).setOnClickListener(this);//退出登录

        contentView.findViewById(R.id.rel_personal_msg).setOnClickListener(this);//消息通知
        contentView.findViewById(R.id.rel_recommon_friend).setOnClickListener(this);//推荐好友
        contentView.findViewById(R.id.rel_attention).setOnClickListener(this);//关注
        gestureCheckBox.setOnClickListener(this);//手势密码
        // The box is checked exactly when a gesture password string is stored; an empty or missing
        // value unchecks it.
        if(!android.text.TextUtils.isEmpty(prefs.get("SUDOKO_PWD",""))){
            gestureCheckBox.setChecked(true);
        }else{
            gestureCheckBox.setChecked(false);
        }

    }



    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated here so that, on returning from the unlock screen, the box shows whether a
        // password was saved or cleared there.
        if(!android.text.TextUtils.isEmpty(prefs.get("SUDOKO_PWD",""))){
            gestureCheckBox.setChecked(true);
        }else{
            gestureCheckBox.setChecked(false);
        }



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rel_telephone://服务热线电话一

                callPhone(context.getResources().getString(R.string.telephone));
                break;
            case R.id.rel_telephone_2://服务热线电话二
                callPhone(context.getResources().getString(R.string.telephone_2));
                break;
            case R.id.rel_personal_msg://个人消息
                ProjectNavigator.openCustomerService(context);
                break;
            case R.id.personal_gesture_pwd://配置手势密码
                // The tap toggles the checkbox only for now; onResume resets it from SUDOKO_PWD
                // once the unlock screen returns.
                Intent gestureIntent = new Intent(context, SudokuUnlockActivity.class);
                gestureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // _TYPE 5 selects the unlock screen's mode; SINGLE_TOP reuses that activity when
                // it is already on top rather than stacking a second copy.
                gestureIntent.putExtra("_TYPE", 5);
                startActivityForResult(gestureIntent, REQUEST_GESTURE);
                break;
            case R.id.rel_recommon_friend://推荐给好友
                SharePopup sharePopup=new SharePopup(context, 6, "https://web.finance.example/investFriend/views/investIndex.html#/index", "送你一个2188元红包", "15%新手标不限量,更聪明的理财方式只在示例金融");
                // The current user id is passed as the share parameter.
                sharePopup.setParam(UserManager.getUserId()+"");
                sharePopup.show();
                break;
            case R.id.rel_attention://关注
                ProjectNavigator.openAttention(context);
                break;

            case R.id.rel_commom_question://常见问题
                ProjectNavigator.openCommonQuestion(context);
                break;
            case R.id.rel_more://使用帮助
                ProjectNavigator.openMore(context);
                break;

            case R.id.person_logout://退出登录
                final ConfirmDialog2 confirmDialog = new ConfirmDialog2(context);
                confirmDialog.setMessage("你确定要退出吗?");
                confirmDialog.setNegativeButton("取消", null);
                confirmDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The user is forgotten before the event, so an open account page
                        // refreshes to logged out.
                        StatisticBean.onEvent("57", "1");
                        UserManager.logout();
                        EventBus.getDefault().post("001",SettingFragment.LOGIN_SUCCESS_TAG);
                        Unicorn.setUserInfo(null);
                        closePage();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
        }
    }
    /**
     * Shows a confirm popup for the given number; only its onCall callback dials.
     */
    private void callPhone(final String phone) {
        CallPopup.CallListener callListener = new CallPopup.CallListener() {
            @Override
            public void onCall(int which) {
                // ACTION_CALL dials without a further prompt and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        };
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_make_phone, null);
        callPopup = new CallPopup(activity, view, callListener, phone);
        // Anchored on rootView, so createView must have run before any call.
        callPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Required by ChoiceDialog.ChoiceListener; no choice dialog is shown from this class, so it
     * does nothing.
     */
    @Override public void onChoice(int choice) {

    }

    @Override protected boolean handleBack() {
        // The statistic event is sent before the base class handles the back step.
        StatisticBean.onEvent("51", "1");
        return super.handleBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * This fragment-level onCall is empty; dialing goes through the listener built in callPhone.
     */
    @Override public void onCall(int which) {

    }

}
