/*
 * View holder for the larger coupon card. The base constructor looks up the common row views, and
 * then this one adds four card-only views from the same root.
 */
package com.zenvirio.mars.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * The views of a coupon card (red_checked_fragment): a coupon row with its details and use button.
 */
public class CouponCardHolder extends CouponHolder {
	public TextView mTvDetails;
	public TextView mUse;
	public ImageView mIvCoupon;
	public View background;

	/**
	 * Any id that is absent from the inflated layout leaves its field null.
	 */
	public CouponCardHolder(View v) {
		super(v);
		mTvDetails = (TextView) v.findViewById(R.id.coupon_details);
		mUse = (TextView) v.findViewById(R.id.coupon_use);
		mIvCoupon = (ImageView) v.findViewById(R.id.coupon_icon);
		background = v.findViewById(R.id.coupon_background);
	}
}
