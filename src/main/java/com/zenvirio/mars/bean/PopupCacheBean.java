/*
 * Serializable record of the popup advert last shown while logged out; both the id and the day are
 * kept as strings, so they compare as text.
 */
package com.zenvirio.mars.bean;

import java.io.Serializable;

/**
 * The popup advert last shown to a logged-out user: its id and the day it was shown.
 */
public class PopupCacheBean implements Serializable {
	private String popId;
	private String popDate;

	public String getPopId() {
		return popId;
	}

	public void setPopId(String popId) {
		this.popId = popId;
	}

	public String getPopDate() {
		return popDate;
	}

	public void setPopDate(String popDate) {
		this.popDate = popDate;
	}
}
