/*
 * Builds the customer service page, which has entries for common questions, online chat and a
 * phone call, plus a badge with the Unicorn SDK's unread message count. Chat opens only for a
 * logged-in user; otherwise the login or register page opens. A phone call starts only after the
 * user confirms it in a popup. The unread listener is added in setupViews and removed in
 * onDestroyView, and it feeds the same badge update as the first read.
 */
package com.zenvirio.mars.ui.fragment.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;

import unnamed.ProjectNavigator;
import unnamed.UserManager;
import unnamed.ChatHelper;
import unnamed.TitleBarBuilder;
import unnamed.CallPopup;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as the anchor view over which the phone popup is shown.
     */
    private View rootView;
    //电话弹窗
    private CallPopup phoneDialog = null;

    private TextView unreadBadge; // 客服未读数

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_customer_service, container, false);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        new TitleBarBuilder(view).setTitle("客服中心").setLeftIcon(R.drawable.icon_back).setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        }).build();

        setupViews();
    }


    private void setupViews() {
        findView(R.id.Online_Service).setOnClickListener(this);
        findView(R.id.rel_commom_question).setOnClickListener(this);
        findView(R.id.custormer_service_tel).setOnClickListener(this);

        unreadBadge = (TextView) findView(R.id.msg_red);
        // Register the listener and then read the current count, so the badge is right immediately
        // and stays updated until the view is destroyed.
        Unicorn.addUnreadCountChangeListener(unreadListener, true);
        updateUnreadBadge(Unicorn.getUnreadCount());
    }

    @Override
    public void onDestroyView() {
        // Passing false removes the listener added with true; without it the SDK would keep
        // updating a badge whose view is gone.
        Unicorn.addUnreadCountChangeListener(unreadListener, false);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_commom_question:// 常见问题
                ProjectNavigator.openCommonQuestion(context);
                break;
            case R.id.Online_Service: // 在线客服
                if (UserManager.isLogin()) {
                    ChatHelper.openChat(context, "www.chat.example", "理财", null);
                } else {
                    ProjectNavigator.openLoginOrRegister(context, false, true);
                }
                break;
            case R.id.custormer_service_tel:
                // The number comes from a string resource, so it can change without touching this
                // code.
                dialPhone(context.getResources().getString(R.string.telephone_2));
                break;
            default:
                break;
        }
    }

    // 拨打客服电话
    private void dialPhone(final String phone) {
        CallPopup.CallListener listener = new CallPopup.CallListener() {

            @Override
            public void onCall(int which) {
                // ACTION_CALL dials without the system dialer asking first, so it runs only after
                // the user confirms in CallPopup. It needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);

            }
        };
        // The popup's content is inflated with no parent, because the popup window hosts it rather
        // than a view group.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_make_phone, null);
        phoneDialog = new CallPopup(activity, view, listener, phone);
        // Shown centred over the page with no offset.
        phoneDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /*
     * 更新客服未读数
     */
    private void updateUnreadBadge(int count) {
        // A count of 0 or less hides the badge and leaves its text unchanged. For example, 150
        // shows "99+" and 7 shows "7".
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 99) {
            unreadBadge.setText("99+"); // 超过99显示99+
        } else if (count > 0) {
            unreadBadge.setText(String.valueOf(count));
        }
    }

    /**
     * 客服未读数监听
     */
    private UnreadCountChangeListener unreadListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            updateUnreadBadge(count);
        }
    };
}
