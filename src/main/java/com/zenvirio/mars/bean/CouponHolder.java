/*
 * View holder that looks up a coupon row's child views once, so a list adapter can bind data
 * without calling findViewById again. Every lookup is by id under the given root, and an id
 * missing from the layout leaves its field null.
 */
package com.zenvirio.mars.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * The views of a coupon row (red_check_fragment).
 */
public class CouponHolder {
	public TextView title;
	public TextView amount;
	public TextView unit;
	public TextView content;
	public TextView code_name;
	public TextView read_valid;
	public TextView mTvTimeLimit;
	public TextView mTvTag;
	public TextView status;
	public ImageView mIvDetect;
	public ImageView selectedMark;
	public View mRelCenter;

	/**
	 * The view is not tagged here, so an adapter has to keep the holder itself, for example with
	 * setTag, to reuse it.
	 */
	public CouponHolder(View v) {
		title = (TextView) v.findViewById(R.id.coupon_title);
		amount = (TextView) v.findViewById(R.id.coupon_amount);
		unit = (TextView) v.findViewById(R.id.coupon_unit);
		content = (TextView) v.findViewById(R.id.coupon_content);
		code_name = (TextView) v.findViewById(R.id.coupon_kind);
		read_valid = (TextView) v.findViewById(R.id.coupon_valid);
		mTvTimeLimit = (TextView) v.findViewById(R.id.coupon_time_limit);
		mTvTag = (TextView) v.findViewById(R.id.coupon_tag);
		status = (TextView) v.findViewById(R.id.coupon_status);
		mIvDetect = (ImageView) v.findViewById(R.id.coupon_detect);
		selectedMark = (ImageView) v.findViewById(R.id.coupon_selected);
		mRelCenter = v.findViewById(R.id.coupon_center);
	}
}
