/*
 * JSON model of the recharge and withdraw hints; only the WeChat binding hint is mapped, and it is
 * null when the answer leaves it out.
 */
package com.zenvirio.mars.bean;

/**
 * Hints shown before recharging or withdrawing; wechatBandingHint asks the user to bind WeChat.
 */
public class RechargeWithdrawHintBean {
	public HintBean wechatBandingHint;

	public HintBean getWechatBandingHint() {
		return wechatBandingHint;
	}

	/** A hint's text and the service phone number shown with it. */
	public static class HintBean {
		public String hintMsg;
		public String phoneNum;

		public String getHintMsg() {
			return hintMsg;
		}

		public String getPhoneNum() {
			return phoneNum;
		}
	}
}
