/*
 * Binds RedNew coupons to selectable rows and marks each one usable or not for the current project
 * and investment amount. Category 2 rows show a deduction amount in yuan and category 1 rows an
 * interest rate in percent. A coupon gets the red background when project is set, the project's
 * duration reaches minDue and investAmount meets the coupon's bounds; otherwise the row is greyed.
 * The caller sets project, investAmount and selectedId before rows are drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RedNew;
import com.zenvirio.mars.bean.CouponHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedCheckAdapter extends BaseAdapter {
	private int type = 0;
	private Context context;
    public ProjectBean project;
    public String investAmount;
    /**
     * Id of the chosen coupon; -1, or any value of 0 or less, means no row shows as selected.
     */
    public int selectedId = -1;
    private List<RedNew> redList;
    /**
     * Per-row expand flags, one single-entry map keyed by the row's own index, filled only when
     * setData gets a non-empty list.
     */
    private List<Map<Integer, Boolean>> checkStates;
    
    
    /**
     * Callback that receives a coupon and its row position; it is registered through
     * setOnCheckListener.
     */
    public interface OnCheckListener{
    	public void onCheck(RedNew redNew,int position);
    }
    private OnCheckListener listener;

	public RedCheckAdapter(List<RedNew> redList,
		Context context, int type) {
		super();
		this.redList = redList;
		this.context = context;
		this.type = type;
		checkStates = new ArrayList<Map<Integer,Boolean>>();
	}

	@Override
	public int getCount() {
		//先判空
		return redList == null ? 0 : redList.size();
	}
	
	public void setData(List<RedNew> redList){
		this.redList = redList;
		if(redList != null && !redList.isEmpty()){
			checkStates.clear();
			for(int i = 0;i < redList.size();i++){
				Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
				checkMap.put(i, false);
				checkStates.add(checkMap);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return redList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponHolder holder = null;
		final RedNew red = redList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_check_fragment, null);
			holder = new CouponHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponHolder) convertView.getTag();
		}
		
		// An empty amount is stored back as "0", which the checks below treat as meeting any
		// minimum. Integer.valueOf later needs a whole number, so "100.5" throws
		// NumberFormatException.
		if(StringUtils.isEmpty(investAmount)){
			investAmount = "0";
		}
		
		// Missing or out-of-range flags fall back to the down arrow.
		if(!checkStates.isEmpty() && position < checkStates.size()){
			if(checkStates.get(position).get(position)){
				holder.mIvDetect.setImageResource(R.mipmap.icon_up_1);
			}else{
				holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
			}
		}else{
			holder.mIvDetect.setImageResource(R.mipmap.icon_down_1);
		}
		
		if (!TextUtils.isEmpty(red.getTag())) {
			holder.mTvTag.setText("适用标签: " + red.getTag());
		} else {
			holder.mTvTag.setText("适用标签: ");
		}
		
		if (red.categoryId == 2) {
			holder.title.setText(red.title);
			holder.amount.setText(String.format("%.0f", red.amount));
			// Both bounds give "min - max", only a maximum gives "≤ max", only a minimum gives "≥
			// min" and neither gives no limit. minInvest is cut to int.
			if (red.getMaxInvest() > 0) {
				if (red.minInvest > 0) {
					holder.content.setText("投资金额: " + (int) red.minInvest
							+ " - " + red.getMaxInvest() + "元");
				} else {
					holder.content.setText("投资金额: ≤ "
							+ red.getMaxInvest() + "元");
				}
			} else {
				if (red.minInvest > 0) {
					holder.content.setText("投资金额: ≥ " + (int) red.minInvest
							+ "元");
				} else {
					holder.content.setText("投资金额: 无限制");
				}
			}
			holder.read_valid.setText("有效期: "
					+ DateFormatUtils.formatDate(red.getStartTime()) + "~"
					+ DateFormatUtils.formatDate(red.expireTime));

			if (red.getMaxDue() > 0) {
				if (red.minDue > 0) {
					holder.mTvTimeLimit.setText("投资期限: " + red.minDue
							+ " - " + red.getMaxDue() + "天");
				} else {
					holder.mTvTimeLimit.setText("投资期限: ≤ "
							+ red.getMaxDue() + "天");
				}
			} else {
				// Without a maximum, a minimum term of 0 or 1 day also reads as no limit.
				if (red.minDue > 1) {
					holder.mTvTimeLimit.setText("投资期限: ≥ " + red.minDue
							+ "天");
				} else {
					holder.mTvTimeLimit.setText("投资期限: 无限制");
				}
			}
			holder.code_name.setText("抵扣券");

			// Resets the badge so a recycled row does not keep another coupon's look.
			holder.status.setTextColor(Color.WHITE);
			holder.status.setBackgroundResource(R.color.yellow_rate);
			if (red.status == 1) {//使用状态
				holder.status.setBackgroundResource(R.mipmap.view_has_used);
			} else if (red.status == 2) {//过期状态
				holder.status.setTextColor(Color.WHITE);
				holder.status.setBackgroundResource(R.mipmap.view_over_time);
			}

			holder.unit.setText("元");
			int invest = Integer.valueOf(investAmount);
			// An amount of 0 always passes the minimum. With minInvest 1000, "500" fails, while
			// "2000" passes and gives the red background if duration 30 meets minDue 30.
			boolean fitsMinInvest = invest >= red.minInvest || invest == 0;
			if (project != null && project.duration >= red.minDue
					&& fitsMinInvest) {
				holder.selectedMark.setVisibility(View.GONE);
				 holder.status.setVisibility(View.GONE);
				 holder.mRelCenter.setBackgroundResource(R.color.ff534c);
				 
			} else {
			 	holder.status.setVisibility(View.GONE);
				holder.mRelCenter.setBackgroundResource(R.color.new_9);
			}
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else if (red.categoryId == 1) {
			holder.title.setText(red.title);
			holder.code_name.setText("加息券");
			if (red.getMaxInvest() > 0) {
				if (red.minInvest > 0) {
					holder.content.setText("投资金额: " + (int) red.minInvest
							+ " - " + red.getMaxInvest() + "元");
				} else {
					holder.content.setText("投资金额: ≤ "
							+ red.getMaxInvest() + "元");
				}
			} else {
				if (red.minInvest > 0) {
					holder.content.setText("投资金额: ≥ " + (int) red.minInvest
							+ "元");
				} else {
					holder.content.setText("投资金额: 无限制");
				}
			}
			holder.read_valid.setText("有效期: "
					+ DateFormatUtils.formatDate(red.getStartTime()) + "~"
					+ DateFormatUtils.formatDate(red.expireTime));

			if (red.getMaxDue() > 0) {
				if (red.minDue > 0) {
					holder.mTvTimeLimit.setText("投资期限: " + red.minDue
							+ " - " + red.getMaxDue() + "天");
				} else {
					holder.mTvTimeLimit.setText("投资期限: ≤ "
							+ red.getMaxDue() + "天");
				}
			} else {
				if (red.minDue > 1) {
					holder.mTvTimeLimit.setText("投资期限: ≥ " + red.minDue
							+ "天");
				} else {
					holder.mTvTimeLimit.setText("投资期限: 无限制");
				}
			}
			// Two decimals, so an interestRate of 1.5 shows as 1.50%.
			holder.amount.setText(String.format("%.2f", red.interestRate) + "%");
			holder.unit.setText("");

			int invest = Integer.valueOf(investAmount);
			// A maximum of 0 means no cap; an investment of 60000 against a maximum of 50000 greys
			// the row.
			boolean fitsMaxInvest = invest <= red.getMaxInvest() || red.getMaxInvest() == 0;
			boolean fitsMinInvest = invest >= red.minInvest || invest == 0;
			if (project != null && project.duration >= red.minDue
					&& fitsMinInvest && fitsMaxInvest) {
				holder.selectedMark.setVisibility(View.GONE);
				 holder.mRelCenter.setBackgroundResource(R.color.ff534c);
			} else {
				holder.selectedMark.setVisibility(View.VISIBLE);
				holder.mRelCenter.setBackgroundResource(R.color.new_9);
			}
			 holder.selectedMark.setVisibility(View.VISIBLE);
		}
		
		// Compared by coupon id rather than position, so the mark stays with the coupon when the
		// list reorders.
		if (selectedId > 0 && red.id == selectedId) {
			holder.selectedMark.setImageResource(R.mipmap.icon_selected);
		} else {
			//未选中状态
			holder.selectedMark.setImageResource(R.mipmap.read_uncheck);
		}
		
		return convertView;
	}
	
	/**
	 * Stores the id only; rows change on the next redraw, such as after notifyDataSetChanged.
	 */
	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}
	
	public void setOnCheckListener(OnCheckListener listener){
		this.listener = listener;
	}

}
