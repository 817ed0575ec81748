/*
 * JSON model of the pay/status answer; errorCode is a String, so "0000" keeps its leading zeros
 * and must be compared as text.
 */
package com.zenvirio.mars.bean;

/**
 * The state of a payment order: errorCode "0000" done, "3081" still running, another code failed
 * (errorMsg says why); token is the order's user's.
 */
public class BuyStatus {
	public String errorCode;
	public String errorMsg;
	public String token;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getToken() {
		return token;
	}
}
