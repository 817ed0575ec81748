/*
 * Outer holder for the bank card model BankBean, which has no fields here.
 */
package com.zenvirio.mars.bean;

/**
 * Holds BankBean, a bank card the user bound (withdrawing needs one).
 */
public class BankResultBean {

	public static class BankBean {
	}
}
