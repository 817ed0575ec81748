/*
 * Serializable JSON model of the account totals in yuan. They are held as doubles, so sums such as
 * accountTotal can show binary rounding and need formatting before display.
 */
package com.zenvirio.mars.bean;

import java.io.Serializable;

/**
 * The user's assets in yuan: waitAmount is the wallet balance, waitCapital and waitInterest the
 * capital and interest still invested, handOutCapitail and handOutWallet the money on its way out,
 * accountTotal their sum; totalInvestCapital and totalInvestInterest all invested and all earned.
 */
public class TotalBean implements Serializable {
	public double accountTotal;
	public double waitAmount;
	public double waitCapital;
	public double waitInterest;
	public double totalInvestCapital;
	public double totalInvestInterest;
	public double handOutCapitail;
	public double handOutWallet;
}
