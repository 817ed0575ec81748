package com.zenvirio.mars.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * The views of a coupon card (red_checked_fragment).
 */
public class TackPackCheckHolder {
	public TextView title;
	public TextView amount;
	public TextView fh;
	public TextView content;
	public TextView code_name;
	public TextView read_valid;
	public TextView mTvTimeLimit;
	public TextView mTvTag;
	public TextView mTvDetails;
	public TextView mUse;
	public TextView status;
	public ImageView mIvDetect;
	public ImageView mIvCoupon;
	public View background;
	public View mRelCenter;

	public TackPackCheckHolder(View v) {
		title = (TextView) v.findViewById(R.id.coupon_title);
		amount = (TextView) v.findViewById(R.id.coupon_amount);
		fh = (TextView) v.findViewById(R.id.coupon_unit);
		content = (TextView) v.findViewById(R.id.coupon_content);
		code_name = (TextView) v.findViewById(R.id.coupon_kind);
		read_valid = (TextView) v.findViewById(R.id.coupon_valid);
		mTvTimeLimit = (TextView) v.findViewById(R.id.coupon_time_limit);
		mTvTag = (TextView) v.findViewById(R.id.coupon_tag);
		mTvDetails = (TextView) v.findViewById(R.id.coupon_details);
		mUse = (TextView) v.findViewById(R.id.coupon_use);
		status = (TextView) v.findViewById(R.id.coupon_status);
		mIvDetect = (ImageView) v.findViewById(R.id.coupon_detect);
		mIvCoupon = (ImageView) v.findViewById(R.id.coupon_icon);
		background = v.findViewById(R.id.coupon_background);
		mRelCenter = v.findViewById(R.id.coupon_center);
	}
}
