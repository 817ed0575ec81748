/*
 * JSON model of one project row that also serves as a CountDownView item. The time left to the
 * start is startTime minus currentSystemTime, and tick moves that clock forward. For example,
 * startTime 10000 with a clock of 4000 leaves 6000 ms, and tick(1000) leaves 5000.
 */
package com.zenvirio.mars.bean;

import com.zenvirio.mars.view.CountDownView;

import java.io.Serializable;

/**
 * A project (a product on sale, sold out or repaid) as the lists show it. status: 2 on sale, 3
 * sold out, 5 repaid; group indexes the categories of the list. A project with isCountdown 1 and a
 * startTime after currentSystemTime (the server's clock) is counted down to its start.
 */
public class ProjectBean implements Serializable, CountDownView.CountDownItem {
	public long id;
	public String title;
	public int status;
	public int group;
	public int categoryId;
	public double userInterest;
	public String userPlatformSubsidy;
	public int duration;
	public double percent;
	public double able;
	public String[] titleTag;
	public double newPreferential;
	public int buyTimes;
	public int isCountdown;
	public int canSubscribe;
	public String remindText;
	public long startTime;
	public long currentSystemTime;
	/** Milliseconds left until the start, as the list last computed it. */
	public Long count;
	public boolean isShowProgressed;
	public int isH5;
	public String repaymentSourceTitle;
	public String acceptingBank;

	/** Moves the project's clock on. */
	@Override
	public void tick(long millis) {
		// Advancing the server-based clock, not reading the device clock, keeps the countdown on
		// server time.
		currentSystemTime += millis;
	}
}
