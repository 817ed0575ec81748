/*
 * Binds interest-rate coupons to card rows inflated from one layout and reused through a
 * CouponCardHolder tag. Each row shows the rate, the validity range, the investment amount and
 * term limits, the tag, and a status suffix and background. checkStates keeps one flag per
 * position and picks the row's up or down arrow. setCoupons must run after a list change for the
 * flags to line up with positions, because the constructor leaves them empty.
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
import com.zenvirio.mars.bean.SUserInterestCoupon;
import com.zenvirio.mars.bean.CouponCardHolder;
import com.zenvirio.mars.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {

    private List<SUserInterestCoupon> coupons;
    private Context context;

    /**
     * One single-entry map per row, keyed by that row's own position. getView reads key i from map
     * i, so the list index and the map key must stay equal.
     */
    private List<Map<Integer, Boolean>> checkStates;
    public ProjectBean project;
    public String title;
    private int mode = 0;
    public HashMap<Integer, SUserInterestCoupon> selectedCoupons = new HashMap<Integer, SUserInterestCoupon>();
    private int selectedIndex;
    private RedBean redBean;
    private XListView listView;

    public CouponAdapter(List<SUserInterestCoupon> coupons, Context context, int mode) {
        this.coupons = coupons;
        this.context = context;
        this.mode = mode;
        // Starts empty, so until setCoupons is called every row falls through to the down arrow.
        checkStates = new ArrayList<Map<Integer, Boolean>>();
    }


    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    public void setCoupons(List<SUserInterestCoupon> coupons) {
        this.coupons = coupons;

        // The flags are rebuilt, all false, only for a non-empty list. For a null or empty list
        // the old flags stay, while the list and the redraw still change.
        if (coupons != null && !coupons.isEmpty()) {
            checkStates.clear();

            for (int i = 0; i < coupons.size(); i++) {
                Map<Integer, Boolean> booleanMap = new HashMap<Integer, Boolean>();
                booleanMap.put(i, false);
                checkStates.add(booleanMap);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        CouponCardHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.red_checked_fragment, null);

            holder = new CouponCardHolder(view);
            view.setTag(holder);
        } else {
            holder = (CouponCardHolder) view.getTag();
        }

        // Guards rows that have no flag yet, such as rows of the constructor's list, and gives
        // them the down arrow. A stored Boolean is unboxed, so each map must hold a value under
        // its own index.
        if (!checkStates.isEmpty() && i < checkStates.size()) {
            Boolean selected = checkStates.get(i).get(i);
            if (selected) {
                holder.mIvDetect.setImageResource(R.mipmap.icon_up_1);
            } else {
                holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
            }
        } else {
            holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
        }

        SUserInterestCoupon coupon = coupons.get(i);
        holder.title.setText(coupon.getTitle());
        // Two decimals plus a percent sign: a rate of 5.5 shows "5.50%".
        holder.amount.setText(String.format("%.2f", coupon.getInterestRate()) + "%");
        holder.read_valid.setText(DateFormatUtils.formatDate(coupon.getExpireTime()) + "到期");
        holder.code_name.setText(coupon.getSubtitle());
        holder.unit.setText("");

        holder.read_valid.setText("有效期: " + DateFormatUtils.formatDateTime(coupon.getStartTime()) + "~"
                + DateFormatUtils.formatDateTime(coupon.getExpireTime()));

        // The four cases come from whether each bound is above zero. For example, min 1000 and max
        // 5000 give "1000 - 5000…元", min 0 and max 5000 give "≤ 5000元", and both 0 give 无限制. The
        // minimum is cut to an int, which drops any fraction; the maximum prints as returned.
        if (coupon.getMaxInvest() > 0) {
            if (coupon.getMinInvest() > 0) {
                holder.content.setText("投资金额: " + (int) coupon.getMinInvest() + " - " + coupon.getMaxInvest() + "元");
            } else {
                holder.content.setText("投资金额: ≤ " + coupon.getMaxInvest()+"元");
            }
        } else {
            if(coupon.getMinInvest()>0){
                holder.content.setText("投资金额: ≥ " + (int)coupon.getMinInvest()+"元");
            }else {
                holder.content.setText("投资金额: 无限制");
            }

        }

        if(coupon.getMaxDue()>0){

            if(coupon.getMinDue()>0){
                holder.mTvTimeLimit.setText("投资期限: " + coupon.getMinDue() + " - " + coupon.getMaxDue() + "天");
            }else {
                holder.mTvTimeLimit.setText("投资期限: ≤ " + coupon.getMaxDue() + "天");
            }
        }else {
            // Without a maximum, only a minimum above 1 gives the "≥" text. A minimum of 0 or 1
            // shows as unlimited, unlike the branch above, which tests for above 0.
            if(coupon.getMinDue()>1){
                holder.mTvTimeLimit.setText("投资期限: ≥ " + coupon.getMinDue()+"天");
            }else {
                holder.mTvTimeLimit.setText("投资期限: 无限制");
            }

        }

        holder.code_name.setText("加息券");
        holder.mTvTag.setText("适用标签: " + coupon.getTag());

        String suffix = "";
        // Status 0 hides the selected mark but keeps its space (INVISIBLE) and uses the red
        // background. Statuses 1 and 2 pick a grey background and a suffix. Any other status
        // leaves the background and mark as the recycled view last had them.
        if (coupon.getStatus() == 0) {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.mRelCenter.setBackgroundResource(R.color.ff534c);
        } else if (coupon.getStatus() == 1) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.mipmap.view_has_used);
            holder.mRelCenter.setBackgroundResource(R.color.new_9);
            suffix = "(已使用)";

        } else if (coupon.getStatus() == 2) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.mipmap.view_over_time);
            holder.mRelCenter.setBackgroundResource(R.color.new_9);
            suffix = "(已过期)";
        }

        // The suffix is appended to the title, for example a used coupon reads its title followed
        // by "(已使用)". Status 0 adds nothing.
        holder.title.setText(coupon.getTitle() + suffix);



        holder.status.setVisibility(View.GONE);
        return view;
    }
}
