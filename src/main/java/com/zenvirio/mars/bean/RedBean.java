/*
 * Adds read accessors over the public fields inherited from RedNew and stores nothing of its own,
 * so both classes parse from the same JSON.
 */
package com.zenvirio.mars.bean;

/**
 * A coupon of the user's coupon list (the same fields as RedNew).
 */
public class RedBean extends RedNew {

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public double getAmount() {
		return amount;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public int getStatus() {
		return status;
	}
}
