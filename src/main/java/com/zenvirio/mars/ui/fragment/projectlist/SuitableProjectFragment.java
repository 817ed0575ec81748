/*
 * Shows one coupon card as a list header and, under it, the projects that coupon can be used on.
 * initData reads the coupon (a RedBean) from the Bundle it is given and creates the loader.
 * initView builds the title bar, list and header, then calls bindRedBean, which fills the card and
 * schedules a one-shot timer task 500 ms later that calls loadSuitableProjects. That request fills
 * the adapter or shows the empty layout. Tapping a project row opens it, passing a RedNew copy of
 * the coupon's fields.
 */
package com.zenvirio.mars.ui.fragment.projectlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RedBean;
import com.zenvirio.mars.bean.RedNew;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.bean.SuitableProjectBean;
import com.zenvirio.mars.bean.CouponCardHolder;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import luki.x.util.WidgetUtils;

import unnamed.AsyncTaskHandler;
import unnamed.DateFormatUtils;
import unnamed.ProjectListAdapter;
import unnamed.ProjectNavigator;
import unnamed.TitleBarBuilder;

public class SuitableProjectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View titleBar;
    private XListView listView;
    private LinearLayout emptyLayout;
    private ProjectListAdapter adapter;
    /**
     * Created in initData and passed to every getSuitableProject request this fragment makes.
     */
    private AsyncTaskHandler<SuitableProjectBean> dataLoader;
    /**
     * The coupon this screen is about, read in initData under the key "RedBean". Its id and
     * category id key the request, and its fields are copied on each item click.
     */
    private RedBean redBean;
    /**
     * Replaced by each successful response's project list, so it may hold null after a reply with
     * no list.
     */
    private List<ProjectBean> projectList;
    private ImageView selectImage;
    /**
     * Created fresh in initView and cancelled in onDestroyView. Its only task is the delayed load
     * that bindRedBean schedules.
     */
    private Timer timer;
    /**
     * Holds the views of the header card inflated in initView. bindRedBean writes into these views
     * directly.
     */
    private CouponCardHolder checkHolder;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_suitable_project, null);
    }

    @Override
    protected void initView(View v) {
        // Created before bindRedBean runs, because bindRedBean schedules its load on this timer.
        timer = new Timer();
        titleBar = new TitleBarBuilder(v).setTitle("适用产品")
                .setLeftIcon(R.drawable.icon_back)
                .setLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                }).build();
        emptyLayout = (LinearLayout) v.findViewById(R.id.lin_no_project);
        listView = (XListView) v.findViewById(R.id.lv_suitable_project);
        // Pull-to-refresh and pull-down are both off, so loads come only from bindRedBean's timer
        // task.
        listView.setPullRefreshEnable(false);
        listView.setPullDownEnable(false);
        adapter = new ProjectListAdapter(context);
        listView.setAdapter(adapter);
        View view = LayoutInflater.from(context).inflate(
                R.layout.red_checked_fragment, null);
        selectImage = (ImageView) view.findViewById(R.id.img_select);
        // The header is made unclickable, and it is added before setOnItemClickListener.
        checkHolder = new CouponCardHolder(view);
        view.setClickable(false);
        listView.addHeaderView(view);
        listView.setOnItemClickListener(this);
        // Needs redBean to be set already. The card is filled and the load is scheduled here,
        // which is why loadData is left empty.
        bindRedBean(redBean);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The coupon is read from the bundle handed to initData, so that bundle must carry a
        // RedBean under "RedBean".
        redBean = (RedBean) savedInstanceState.getSerializable("RedBean");
        dataLoader = new AsyncTaskHandler<SuitableProjectBean>(context);
    }

    @Override
    protected void loadData() {}

    /**
     * Sends the coupon's id and category id, both as strings, and handles the reply in onSuccess.
     */
    private void loadSuitableProjects() {
        Task.getSuitableProject(dataLoader, redBean.id + "", redBean.getCategoryId() + "",
        new AsyncTaskHandler.ResultCallback<SuitableProjectBean>() {
            @Override
            public void onSuccess(SuitableProjectBean data) {
                if (projectList == null) {
                    projectList = new ArrayList<>();
                } else {
                    projectList.clear();
                }
                // The list built or cleared just above is dropped here for the response's own
                // list.
                projectList = data.getProjectList();
                // A null or empty list shows emptyLayout and leaves the adapter's current data as
                // it was. A non-empty list is given to the adapter along with the response's
                // categories.
                if(projectList ==null||projectList.isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.setData(data.getProjectList(), data.getCategories());
                }
            }
        });
    }

    /**
     * Fills the header card from the coupon and then schedules the project load. The card's text
     * comes from two ranges: investment amount (detail) and product term in days (limit). Each
     * range has four cases: both bounds, only a maximum, only a minimum, or neither (unlimited).
     * Styling is chosen by status (0, 1 or 2) and by category (1, 2 or 4); any other value leaves
     * those views unchanged.
     */
    private void bindRedBean(RedBean entity) {
        checkHolder.mUse.setVisibility(View.GONE);
        selectImage.setVisibility(View.VISIBLE);
        //详情
        String detail = "";
        // A maximum of 0 or less counts as no upper bound. The minimum is cast to int, so
        // minInvest 100.5 with max 5000 gives "投资金额100-5000元".
        if (entity.getMaxInvest() > 0) {
            if (entity.minInvest > 0.00) {
                detail += "投资金额" + (int) entity.minInvest + "-" + entity.getMaxInvest() + "元\n";
            } else {
                // Only this case also writes the content view.
                checkHolder.content.setText("投资金额≤" + entity.getMaxInvest() + "元");
                detail += "投资金额≤" + entity.getMaxInvest() + "元\n";
            }
        } else {
            if (entity.minInvest > 0.00) {
                detail += "投资金额≥" + (int) entity.minInvest + "元\n";
            } else {
                detail += "投资金额:无限制\n";
            }
        }
        String limit = "";
        if (entity.getMaxDue() > 0) {
            if (entity.minDue > 0) {
                limit += "产品期限" + entity.minDue + "-" + entity.getMaxDue() + "天，";
            } else {
                limit += "产品期限≤" + entity.getMaxDue() + "天，";
            }
        } else {
            // Here the minimum must be above 1 rather than above 0, so minDue 1 with no maximum is
            // shown as unlimited.
            if (entity.minDue> 1) {
                limit += "产品期限≥" + entity.minDue + "天，";
            } else {
                limit += "产品期限:无限制，";
            }
        }
        String time = "有效期至" + DateFormatUtils.formatDate(entity.expireTime);


        checkHolder.code_name.setText(entity.getTitle());
        if (entity.getStatus() == 0) {
            // Category 1 shows interestRate with two decimals and a "%" unit, so 1.5 becomes
            // "1.50". Categories 2 and 4 use amount with no decimals, and "%.0f" rounds, so 20.6
            // becomes "21".
            if (entity.getCategoryId() == 1) {
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rate);
                checkHolder.background.setBackgroundResource(R.drawable.bg_redbag_yellow);
                checkHolder.unit.setText("%");
                checkHolder.amount.setText(String.format("%.2f", entity.getInterestRate()));
                checkHolder.mUse.setText("立即使用");
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            } else if (entity.getCategoryId() == 2) {//返现券
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rebate);
                checkHolder.background.setBackgroundResource(R.drawable.bg_redbag_blue);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mUse.setText("立即使用");
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            } else if (entity.getCategoryId() == 4) {//现金券
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_cash);
                checkHolder.background.setBackgroundResource(R.drawable.bg_redbag_red);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mUse.setText("立即领取");
                checkHolder.mTvTag.setText("");//现金券无选择标签
                checkHolder.mTvDetails.setText(time);//现金券无选择详情
            }
            checkHolder.mUse.setTextColor(context.getResources().getColor(R.color.ff8179));
            checkHolder.mUse.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_redbag_red));
        } else if (entity.getStatus() == 1) {
            if (entity.getCategoryId() == 1) {
                checkHolder.unit.setText("%");
                checkHolder.amount.setText(String.format("%.2f", entity.getInterestRate()));
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rate_grey);
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            } else if (entity.getCategoryId() == 2) {
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rebate_grey);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            }else if (entity.getCategoryId() == 4) {
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_cash_grey);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mTvTag.setText("");//现金券无选择标签
                checkHolder.mTvDetails.setText(time);//现金券无选择详情
            }

            checkHolder.background.setBackgroundResource(R.drawable.bg_redbag_grey);
            checkHolder.mUse.setText("已使用");
            checkHolder.mUse.setTextColor(context.getResources().getColor(R.color.newgrey));
            checkHolder.mUse.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_redbag_grey));
        } else if (entity.getStatus() == 2) {
            if (entity.getCategoryId() == 1) {
                checkHolder.unit.setText("%");
                checkHolder.amount.setText(String.format("%.2f", entity.getInterestRate()));
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rate_grey);
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            } else if (entity.getCategoryId() == 2) {
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_rebate_grey);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mTvTag.setText("适用标签: " + entity.getTag());
                checkHolder.mTvDetails.setText(limit + detail + time);
            }else if (entity.getCategoryId() == 4) {
                checkHolder.mIvCoupon.setBackgroundResource(R.drawable.bg_redbag_cash_grey);
                checkHolder.unit.setText("元");
                checkHolder.amount.setText(String.format("%.0f", entity.getAmount()));
                checkHolder.mTvTag.setText("");//现金券无选择标签
                checkHolder.mTvDetails.setText(time);//现金券无选择详情
            }

            checkHolder.background.setBackgroundResource(R.drawable.bg_redbag_grey);
            checkHolder.mUse.setText("已过期");
            checkHolder.mUse.setTextColor(context.getResources().getColor(R.color.newgrey));
            checkHolder.mUse.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_redbag_grey));
        }
        //原列表显示
        String statusSuffix = "";
        if(entity.status==0){
            checkHolder.title.setTextColor(context.getResources().getColor(R.color.index_notice));
            checkHolder.status.setVisibility(View.GONE);
        }
        else if (entity.status == 1) {
            checkHolder.status.setVisibility(View.VISIBLE);
            checkHolder.status.setBackgroundResource(R.mipmap.view_has_used);
            statusSuffix = "(已使用)";

        } else if (entity.status == 2) {
            checkHolder.status.setText("已过期");
            checkHolder.status.setBackgroundResource(R.mipmap.view_over_time);
            statusSuffix = "(已过期)";
        }
        checkHolder.title.setText(entity.title+statusSuffix);
        // Whatever the branches above set, the status view ends up hidden.
        checkHolder.status.setVisibility(View.GONE);
        TimerTask loadTask = new TimerTask() {
            @Override
            public void run() {
                loadSuitableProjects();
            }
        };
        // Runs once, 500 ms later, on the Timer's own background thread rather than the UI thread.
        timer.schedule(loadTask, 500);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // A load not yet started is dropped with the view; the next view makes a new timer.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // WidgetUtils.a maps the list position to realPosition. Only a value of 0 or more opens a
        // project.
        int realPosition = WidgetUtils.a(listView, position);
        if (realPosition >= 0) {
            // A new RedNew carrying the coupon's category, minimum investment, amount, id and rate
            // is passed under "RedBeans" to the project screen.
            RedNew redBeans = new RedNew();
            redBeans.setCategoryId(redBean.getCategoryId());
            redBeans.minInvest = redBean.minInvest;
            redBeans.amount =redBean.getAmount();
            redBeans.id = redBean.getId();
            redBeans.interestRate = redBean.getInterestRate();
            Bundle extras = new Bundle();
            extras.putSerializable("RedBeans", redBeans);
            ProjectBean bean = (ProjectBean) adapter.getItem(realPosition);
            ProjectNavigator.openProject(context, bean, extras);
            // Logs event "27" with the tapped project's id.
            StatisticBean.onEvent("27", "1", bean.id);
        }

        // Sent on every tap, including taps where realPosition was negative.
        MobclickAgent.onEvent(context, "check");
    }

}
