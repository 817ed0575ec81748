/*
 * Binds cash coupons (RedMoney) to the same card layout and holder as the interest coupons. Each
 * row shows a whole-number amount in yuan, start and expiry times, and a status. The investment
 * text, term limit, tag, status image, detail link and divider line are hidden. setData swaps the
 * list and redraws, and getView reuses the holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RedBean;
import com.zenvirio.mars.bean.RedMoney;
import com.zenvirio.mars.bean.CouponCardHolder;
import com.zenvirio.mars.view.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows for cash coupons (RedMoney), reusing the CouponCardHolder layout.
 */
public class RedMoneyAdapter extends BaseAdapter {
    private List<RedMoney> moneys;
    private Context context;
    public ProjectBean project;
    public String title;
    private int mode = 0;
    public HashMap<Integer, RedBean> selectedBeans = new HashMap<Integer, RedBean>();
    private int selectedPosition;
    private RedMoney selectedMoney;
    private XListView listView;

    public RedMoneyAdapter(List<RedMoney> moneys, Context context, int mode) {
        this.moneys = moneys;
        this.context = context;
        this.mode = mode;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return moneys == null ? 0 : moneys.size();
    }

    public void setData(List<RedMoney> data) {
        moneys = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return moneys.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        CouponCardHolder holder = null;
        // A new view is inflated only when none is recycled. A recycled view brings its holder
        // back through the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.red_checked_fragment, null);

            holder = new CouponCardHolder(view);
            view.setTag(holder);
        } else {
            holder = (CouponCardHolder) view.getTag();
        }

        RedMoney bean = moneys.get(i);
        holder.title.setText(bean.title);
        // Rounded to a whole number, for example 12.5 shows "13". "元" goes in the separate unit
        // view.
        holder.amount.setText(String.format("%.0f", bean.amount));
        holder.content.setText("可转入账户余额使用");
        holder.content.setVisibility(View.GONE);
        holder.unit.setText("元");
        holder.code_name.setText("现金券");
        holder.mTvTimeLimit.setVisibility(View.GONE);
        holder.mTvTag.setVisibility(View.GONE);
        holder.mTvTimeEnd.setVisibility(View.VISIBLE);
        holder.read_valid.setText("生效时间: " + DateFormatUtils.formatDateTime(bean.getStartTime()));
        holder.mTvTimeEnd.setText("失效时间: " + DateFormatUtils.formatDateTime(bean.expireTime));

        String suffix = "";

        // Status 0 shows the mTvNow button on the red background. Statuses 1 and 2 hide it and
        // pick a grey background and title suffix. Other values keep whatever the recycled view
        // last showed.
        if (bean.status == 0) {
            holder.selectedMark.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.mTvNow.setVisibility(View.VISIBLE);
            holder.mRelCenter.setBackgroundResource(R.color.ff534c);
        } else if (bean.status == 1) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.mipmap.view_has_get);
            holder.mRelCenter.setBackgroundResource(R.color.new_9);
            holder.mTvNow.setVisibility(View.GONE);
            suffix = "(已使用)";
        } else if (bean.status == 2) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.mipmap.view_over_time);
            holder.mRelCenter.setBackgroundResource(R.color.new_9);
            holder.mTvNow.setVisibility(View.GONE);
            suffix = "(已过期)";
        }
        // These views are hidden after the status branch, whatever the status.
        holder.status.setVisibility(View.GONE);
        holder.llCheckDetail.setVisibility(View.GONE);
        holder.mIvLine.setVisibility(View.GONE);

        // The suffix follows the title, for example an expired coupon's title ends in "(已过期)".
        holder.title.setText(bean.title + suffix);
        return view;
    }
}
