/*
 * One JSON model serves two answers: wallet/info fills the balance fields and each wallet/records
 * entry fills the record fields, leaving the rest at their defaults.
 */
package com.zenvirio.mars.bean;

import java.io.Serializable;

import unnamed.DateFormatUtils;

/**
 * The wallet (walletTotle, the balance; firstRecharge 1 until the first transfer in) or one of its
 * records (title, value, statusName, time in milliseconds).
 */
public class WalletBean implements Serializable {
	public double walletTotle;
	public int firstRecharge;
	public String title;
	public double value;
	public String statusName;
	public long time;

	public String formatTime() {
		return DateFormatUtils.formatDateTime(time);
	}
}
