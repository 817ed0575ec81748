/*
 * JSON model of the account page badges; couponExpireTip holds HTML text, so it needs an HTML
 * renderer to show as intended.
 */
package com.zenvirio.mars.bean;

/**
 * The account page's badges: usable coupons, unread messages, and the coupon expiry hint (HTML).
 */
public class RedPointBean {
	public int userCouponTotal;
	public int personMessageCount;
	public String couponExpireTip;

	public int getUserCouponTotal() {
		return userCouponTotal;
	}

	public int getPersonMessageCount() {
		return personMessageCount;
	}

	public String getCouponExpireTip() {
		return couponExpireTip;
	}
}
