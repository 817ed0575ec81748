/*
 * Shows the outcome of a recharge or investment by querying its status with the recharge number
 * and type from the arguments, and keeps re-querying while the answer code is 3081. The first
 * query starts in loadData, and each 3081 answer puts one more query on the shared Timer one
 * second later. Code 0000 shows the success image, and any other code or a request error shows the
 * failure image and reason. handleBack and onDestroyView cancel the Timer, and handleBack also
 * cancels the loader. The returnClicked flag decides whether back only closes this page or
 * switches MainActivity to the account tab and finishes the activity.
 */
package com.zenvirio.mars.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.App;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.BuyStatus;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import luki.x.task.AsyncResult;

import unnamed.UserManager;
import unnamed.AsyncTaskHandler;
import unnamed.DisplayUtils;
import unnamed.TitleBarBuilder;

public class WalletStatusFragment2 extends BaseFragment implements View.OnClickListener {
    View rootView;
    private AsyncTaskHandler<BuyStatus> loader;// 数据
    private ImageView loadingImage;
    private AnimationDrawable loadingAnim;
    private TextView resultText;
    private Button returnButton;
    private TextView errorReasonLabel;
    private TextView errorReasonText;
    private BuyStatus buyStatus;
    private Timer timer;
    /**
     * Set only by the return button, before it calls onBackPressed, so that handleBack takes the
     * plain super path.
     */
    private boolean returnClicked = false;
    private String rechargeNo;
    /**
     * Read from the arguments; 2 selects the recharge title and shows the return button on
     * failure.
     */
    private int type;

    @Override
    protected void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // A missing key gives 0, which takes the non-2 branches, such as the investment title.
        type = bundle.getInt("_TYPE");
        rechargeNo = bundle.getString("rechargeno");
        // One handler serves every poll, so handleBack can cancel whichever query is running.
        loader = new AsyncTaskHandler<BuyStatus>(context);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_wallet_status2, viewGroup, false);
    }

    @Override
    protected void initView(View rootView) {
        if (type == 2) {
            this.rootView = new TitleBarBuilder(rootView).setTitle("充值结果").setRightText("完成").setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            }).build();
        } else {
            this.rootView = new TitleBarBuilder(rootView).setTitle("投资结果").setRightText("完成").setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            }).build();
        }

        loadingImage = (ImageView) findView(R.id.status_loding_img);
        resultText = (TextView) findView(R.id.tv_status_result);
        errorReasonLabel = (TextView) findView(R.id.tv_status_error_reason);
        errorReasonText = (TextView) findView(R.id.tv_status_error_reason_con);
        returnButton = (Button) findView(R.id.btn_return_status_recharge);
        // The background is set just before it is read, so getBackground returns the waiting
        // animation that is started below.
        loadingImage.setBackgroundResource(R.drawable.pay_wait);
        loadingAnim = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnim != null) {
            loadingAnim.start();
        }
        // The reason views and return button stay hidden until a failure is shown.
        errorReasonLabel.setVisibility(View.GONE);
        errorReasonText.setVisibility(View.GONE);
        returnButton.setVisibility(View.GONE);
        returnButton.setOnClickListener(this);
        // One timer serves every re-query. handleBack and onDestroyView cancel it and set it to null.
        timer = new Timer();
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadStatus();
    }

    @Override
    protected boolean handleBack() {
        // Cancelling the running query keeps its callbacks from updating a page that is being
        // left.
        if (loader != null && loader.isRunning()) {
            loader.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (loadingAnim != null) {
            loadingAnim.stop();
        }

        boolean handled;
        if (returnClicked) {
            handled = super.handleBack();
        } else {
            // The main activity is looked up by its simple class name. The account tab is selected
            // only if it is found, but this activity finishes either way and the press counts as
            // handled.
            MainActivity mainActivity = (MainActivity) App.findActivity(MainActivity.class.getSimpleName());
            if (mainActivity != null) {
                mainActivity.selectTab(MainActivity.TAB_ACCOUNT);
            }
            activity.finish();
            handled = true;
        }
        return handled;
    }

    /**
     * 返回按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return_status_recharge:
                // The result is set before leaving. returnClicked must be true before
                // onBackPressed, or handleBack would take the tab-switching path.
                setResultData(returnRequest, null);
                returnClicked = true;
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 页面显示结果
     */
    private void showStatus(BuyStatus buyStatus) {
        if (this.loadingAnim != null) {
            loadingAnim.stop();
        }
        if ("0000".equals(buyStatus.getErrorCode())) {
            loadingImage.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(buyStatus.getErrorMsg());
            loadingImage.setBackgroundResource(R.drawable.return_success_img);
            resultText.setText("操作成功！");
        } else if ("3081".equals(buyStatus.getErrorCode())) {
            if (this.loadingAnim != null) {
                this.loadingAnim.start();
            }
            // 1秒后再次查询
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    loadStatus();
                }
            };
            // Each pending answer schedules exactly one more query while the page is still shown.
            // Polling therefore stops on a different code, an error, or leaving the page.
            if (timer != null) {
                // A null timer means the page is being left, so no further query is scheduled.
                timer.schedule(task, 1000L);
            }
        } else {
            //设置提示
            resultText.setText("操作失败！");
            loadingImage.setBackgroundResource(R.drawable.return_error_img);
            errorReasonLabel.setVisibility(View.VISIBLE);
            errorReasonText.setVisibility(View.VISIBLE);
            errorReasonText.setText(buyStatus.getErrorMsg());
            //显示返回按钮
            if (type == 2) {
                returnButton.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * 轮询
     */
    public void loadStatus() {
        // The type goes as text, so type 2 is sent as "2".
        Task.buyStatus(loader, rechargeNo, "" + type, new AsyncTaskHandler.ResultCallback<BuyStatus>() {
            @Override
            public void onSuccess(BuyStatus data) {
                buyStatus = data;
                // A logged-out user takes the token from the status answer, which logs them in
                // from then on.
                if (!UserManager.isLogin()) {
                    UserManager.saveToken(buyStatus.getToken());
                }
                showStatus(buyStatus);
            }
            @Override
            public void onComplete(AsyncResult data) {
                super.onComplete(data);
            }
            @Override
            public void onError(int jsonStatus, String message) {
                // An error shows the same failure layout as an unknown code, with the message as
                // the reason. Nothing is scheduled here, so polling ends.
                DisplayUtils.showToast(message);
                if (loadingAnim != null) {

                    loadingAnim.stop();
                }
                resultText.setText("操作失败！");
                loadingImage.setBackgroundResource(R.drawable.return_error_img);
                errorReasonLabel.setVisibility(View.VISIBLE);
                errorReasonText.setVisibility(View.VISIBLE);
                errorReasonText.setText(message);
                if (type == 2) {
                    returnButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view goes, so a pending query cannot fire against
        // released views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }
}
