/*
 * Serializable JSON model of a user coupon; its public fields map one-to-one onto JSON keys of the
 * same names.
 */
package com.zenvirio.mars.bean;

import java.io.Serializable;

/**
 * A coupon of the user. categoryId: 1 rate coupon (interestRate), 2 rebate coupon (amount), 4 cash
 * coupon. It fits an investment of minInvest to maxInvest (0: no top) in a project of minDue to
 * maxDue days (0: no top). status: 0 usable, 1 used, 2 expired. Times are in milliseconds.
 */
public class RedNew implements Serializable {
	public int id;
	public String title;
	public int categoryId;
	public double amount;
	public double interestRate;
	public double minInvest;
	/**
	 * minInvest is a double but maxInvest is an int, so the upper bound cannot carry a fraction; 0
	 * means there is no upper bound.
	 */
	public int maxInvest;
	public int minDue;
	public int maxDue;
	public String tag;
	public long startTime;
	public long expireTime;
	public int status;

	public int getMaxInvest() {
		return maxInvest;
	}

	public int getMaxDue() {
		return maxDue;
	}

	public String getTag() {
		return tag;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * The only setter, which lets a caller change a coupon's category after parsing.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
