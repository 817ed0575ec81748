/*
 * Binds a list of RedBean deduction coupons to list rows. Each row shows the amount, the
 * investment-amount range, the validity dates, the investment-term range and the tag, with the
 * title tinted and suffixed by status. Rows come in through the constructor or setData, and
 * setData also builds one false expand flag per row. getView reads these flags to choose the up or
 * down arrow, and it reuses convertView through a CouponCardHolder kept in the view's tag.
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
import com.zenvirio.mars.bean.CouponCardHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckedRedAdapter extends BaseAdapter {
	private int type = 0;
	private Context context;
    public ProjectBean project;
    public String investAmount;
    public HashMap<Integer,RedBean> selectedBeans = new HashMap<Integer, RedBean>();
    private List<RedBean> beanList;
    /**
     * One single-entry map per row, keyed by the row's own index, so row i's flag is
     * checkStates.get(i).get(i). It stays empty until setData gets a non-empty list.
     */
    private List<Map<Integer, Boolean>> checkStates;

	public CheckedRedAdapter(List<RedBean> beanList,
		Context context, int type) {
		super();
		this.beanList = beanList;
		this.context = context;
		this.type = type;
		checkStates = new ArrayList<Map<Integer,Boolean>>();
	}

	@Override
	public int getCount() {
		//先判空
		return beanList == null ? 0 : beanList.size();
	}

	public void setData(List<RedBean> beanList) {
		this.beanList = beanList;
		// A null or empty list keeps the previous flags, but getCount then reports zero, so no row
		// reads them.
		if(beanList != null && !beanList.isEmpty()){
			checkStates.clear();
			for(int i = 0;i < beanList.size();i++){
				Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
				checkMap.put(i, false);
				checkStates.add(checkMap);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponCardHolder holder = null;


		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_checked_fragment, null);
			holder = new CouponCardHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponCardHolder) convertView.getTag();
		}
		
		// Falls back to the down arrow when the flags were never built or the list grew past them,
		// which keeps get(position) in range.
		if(!checkStates.isEmpty() && position < checkStates.size()){
			if(checkStates.get(position).get(position)){
				holder.mIvDetect.setImageResource(R.mipmap.icon_up_1);
			}else{
				holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
			}
		}else{
			holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
		}

		RedBean read = beanList.get(position);
		holder.title.setText(read.title);
		// Whole-number amount, rounded half up: 12.6 shows as 13.
		holder.amount.setText(String.format("%.0f", read.amount));
		// Four cases: both bounds give "min - max", only a maximum gives "≤ max", only a minimum
		// gives "≥ min" and neither gives no limit. minInvest is cut to int, so 999.9 prints as
		// 999.
		if (read.getMaxInvest() > 0) {
			if (read.minInvest > 0) {
				holder.content.setText("投资金额: " + (int) read.minInvest + " - "
						+ read.getMaxInvest() + "元");
			} else {
				holder.content
						.setText("投资金额: ≤ " + read.getMaxInvest() + "元");
			}
		} else {
			if (read.minInvest > 0) {
				holder.content.setText("投资金额: ≥ " + (int) read.minInvest + "元");
			} else {
				holder.content.setText("投资金额: 无限制");
			}
		}
		holder.read_valid.setText("有效期: "
				+ DateFormatUtils.formatDate(read.getStartTime()) + "~"
				+ DateFormatUtils.formatDate(read.expireTime));

		holder.code_name.setText("抵扣券");

		// Same four cases for the term in days, except that without a maximum a minimum of 0 or 1
		// also reads as no limit; minDue 30 with no maximum shows "≥ 30天".
		if (read.getMaxDue() > 0) {
			if (read.minDue > 0) {
				holder.mTvTimeLimit.setText("投资期限: " + read.minDue + " - "
						+ read.getMaxDue() + "天");
			} else {
				holder.mTvTimeLimit.setText("投资期限: ≤ " + read.getMaxDue() + "天");
			}
		} else {
			if (read.minDue > 1) {
				holder.mTvTimeLimit.setText("投资期限: ≥ " + read.minDue + "天");
			} else {
				holder.mTvTimeLimit.setText("投资期限: 无限制");
			}
		}

		holder.mTvTag.setText("适用标签: " + read.getTag());

		String suffix = "";
		// Status 0 is usable and highlighted. Statuses 1 and 2 append a suffix to the title and
		// grey the row, with the title in the layout's colour.
		holder.title.setTextColor(context.getResources().getColor(R.color.new_3));
		if (read.status==0) {
			holder.title.setTextColor(context.getResources().getColor(R.color.index_notice));
			 holder.status.setVisibility(View.GONE);
			holder.mRelCenter.setBackgroundResource(R.color.ff534c);
		} else if (read.status == 1) {
			suffix = "(已使用)";
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setBackgroundResource(R.mipmap.view_has_used);
			holder.mRelCenter.setBackgroundResource(R.color.new_9);
		} else if (read.status == 2) {
			suffix = "(已过期)";
			holder.status.setText("已过期");
			holder.status.setBackgroundResource(R.mipmap.view_over_time);
			holder.mRelCenter.setBackgroundResource(R.color.new_9);
		}
		// Replaces the title set earlier with the status suffix added, so status 2 gives
		// "title(已过期)".
		holder.title.setText(read.title + suffix);

		 holder.status.setVisibility(View.GONE);
		return convertView;
	}

}
