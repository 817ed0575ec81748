/*
 * Shows exchange groups as rows that open like an accordion. Tapping a group's header fills its
 * child container with one item_trade row per ExchangeBean in awardLogList, and tapping again
 * empties it. State lives in each group's isOpen flag and in expandedPos, and opening one group
 * clears the flag of the group at expandedPos. Every change ends in notifyDataSetChanged, so
 * getView redraws each row from those flags. After setData, the first row bound opens group 0
 * through expandGroup.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ExchangeBean;
import com.zenvirio.mars.bean.ExchangeFristBean;
import com.zenvirio.mars.view.XImageView;

import java.util.List;

public class ExchangeGroupAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ExchangeFristBean> groupList;
	/**
	 * True until the first row is bound after setData; that bind opens group 0 and clears this
	 * flag.
	 */
	private boolean firstLoad = true;
	/**
	 * Index of the group last opened, or -1 when none is recorded.
	 */
	int expandedPos = -1;
	private String suffix;
	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}
	
	public ExchangeGroupAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ExchangeFristBean> beans){
		this.groupList = beans;
		// Resetting both makes the next getView open group 0 again and forget any group opened in
		// the old list.
		firstLoad = true;
		expandedPos = -1;
		if(beans!=null && beans.size()>0){
			beans.get(0).isOpen=false;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return groupList == null ? 0:groupList.size();
	}

	/**
	 * An index at or past the end falls back to group 0, so with 3 groups getGroup(5) returns
	 * group 0. A negative index still throws from List.get, and groupList must already be set.
	 */
	public ExchangeFristBean getGroup(int groupPos) {
		return groupPos < groupList.size() ? groupList.get(groupPos) : groupList
				.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View tempView = convertView;

		final ExchangeFristBean group = groupList.get(position);
		// BaseAdapter's default getItemViewType returns 0, so case 0 is the path taken for every
		// row.
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case 0:
				holder = new ViewHolder();
				tempView = inflater.inflate(R.layout.item_one, null);
				holder.titleView = (TextView) tempView.findViewById(R.id.mTv1);
				holder.listLayout = (LinearLayout) tempView.findViewById(R.id.listLl);
				holder.checkLayout = (LinearLayout) tempView.findViewById(R.id.rl_check);
				holder.arrowView = (XImageView) tempView.findViewById(R.id.icon_down);
				tempView.setTag(holder);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				tempView = convertView;
				holder = (ViewHolder) tempView.getTag();
				break;

			default:
				break;
			}

		}

		switch (type) {
		case 0:
			holder.titleView.setText(DisplayUtils.formatGroupNo(group.groupNo+"", suffix));
			// The header's tag holds the child container, which both the click listener and
			// expandGroup read back through getTag().
			holder.checkLayout.setTag(holder.listLayout);
			
			if (firstLoad) {
				expandGroup(0, holder.checkLayout);
				firstLoad = false;
			}
			holder.checkLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// 展开的时候才添加view，否则都移除
					if (!getGroup(position).isOpen) {
						for (ExchangeBean bean : getGroup(position).awardLogList) {
							View view = inflater.inflate(R.layout.item_trade, null);
							TextView title = (TextView) view.findViewById(R.id.SecondTitle);
							TextView date = (TextView) view.findViewById(R.id.secondDate);
							TextView status = (TextView) view.findViewById(R.id.mTv2);
							title.setText(bean.getTitle());
							date.setText(DateFormatUtils.formatDateTime(bean.getAddTime()));
							// Statuses 0 to 3 map to unused, used, expired and claimed; any other
							// value leaves the layout's text.
							if (bean.getStatus()==0) {
								status.setText("未使用");
							}else if(bean.getStatus()==1){
								status.setText("已使用");
							}else if(bean.getStatus()==2){
								status.setText("已过期");
							}else if(bean.getStatus()==3){
								status.setText("已领取");
							}
							((LinearLayout) v.getTag()).addView(view);
						}
						((LinearLayout) v.getTag()).setVisibility(View.VISIBLE);
						getGroup(position).isOpen = true;
						if (expandedPos != -1) {
							getGroup(expandedPos).isOpen = false;
							
						}
						expandedPos = position;
					}else {
						((LinearLayout) v.getTag()).removeAllViews();
						((LinearLayout) v.getTag()).setVisibility(View.GONE);
						getGroup(position).isOpen = false;
						expandedPos = -1;
					}
					notifyDataSetChanged();
				}
			});

			// The redraw follows the flag, not the view. A closed group empties its container,
			// since a recycled view may still hold another group's rows.
			if (getGroup(position).isOpen) {
				// A recycled view comes without the open group's rows, so they are added again.
				if (holder.listLayout.getChildCount() == 0 && !getGroup(position).awardLogList.isEmpty()) {
					expandGroup(position, holder.checkLayout);
				}
				holder.listLayout.setVisibility(View.VISIBLE);
				holder.arrowView.setBackgroundResource(R.drawable.icon_up);
			} else {
				holder.listLayout.removeAllViews();
				holder.listLayout.setVisibility(View.GONE);
				holder.arrowView.setBackgroundResource(R.drawable.icon_down);
			}
			
	
			break;
		default:
			break;
		}

		return tempView;
	}

	class ViewHolder {
		TextView titleView;
		LinearLayout listLayout;
		LinearLayout checkLayout;
		XImageView arrowView;
	}

	/**
	 * Group 0, or a group already open whose view lacks its rows, opens. Any other index closes
	 * that group. groupView must carry the child LinearLayout as its tag.
	 */
	private void expandGroup(int groupPos, View groupView) {
		if (groupPos == 0 || getGroup(groupPos).isOpen) {
				for (ExchangeBean bean : getGroup(groupPos).awardLogList) {
					View view = inflater.inflate(R.layout.item_trade, null);
					TextView title = (TextView) view.findViewById(R.id.SecondTitle);
					TextView date = (TextView) view.findViewById(R.id.secondDate);
					TextView status = (TextView) view.findViewById(R.id.mTv2);
					title.setText(bean.getTitle());
					date.setText(DateFormatUtils.formatDateTime(bean.getAddTime()));
					if (bean.getStatus()==0) {
						status.setText("未使用");
					}else if(bean.getStatus()==1){
						status.setText("已使用");
					}else if(bean.getStatus()==2){
						status.setText("已过期");
					}else if(bean.getStatus()==3){
						status.setText("已领取");
					}
					((LinearLayout) groupView.getTag()).addView(view);
				}
				((LinearLayout) groupView.getTag()).setVisibility(View.VISIBLE);
				getGroup(groupPos).isOpen = true;
				// Skipping the current index keeps its flag set when group 0 opens while it is
				// already recorded as open.
				if (expandedPos != -1 && expandedPos != groupPos) {
					getGroup(expandedPos).isOpen = false;
					
				}
				expandedPos = groupPos;
			}else {
				((LinearLayout) groupView.getTag()).removeAllViews();
				((LinearLayout) groupView.getTag()).setVisibility(View.GONE);
				getGroup(groupPos).isOpen = false;
				expandedPos = -1;
			}
		notifyDataSetChanged();
	}

}
