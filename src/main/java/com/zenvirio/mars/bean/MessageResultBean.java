/*
 * JSON model of a system message, with list helpers for a formatted time and a short or full body.
 */
package com.zenvirio.mars.bean;

import unnamed.DateFormatUtils;

/**
 * A system message (time in milliseconds). isRead is 1 once read; isOpen tells whether the list
 * shows the whole content (descDisplay) or its first line.
 */
public class MessageResultBean {
	public int id;
	public String title;
	public String content;
	public long time;
	public int isRead;
	public boolean isOpen;

	public String getFormatTime() {
		return DateFormatUtils.formatDateTime(time);
	}

	public String getDescDisplay() {
		if (content == null || isOpen) {
			return content;
		}
		// A split limit of 2 keeps only the first line, so "a\nb" gives "a".
		String line = content.split("\n", 2)[0];
		if (line.length() > 30) {
			// A first line longer than 30 characters is cut to 30 before the ellipsis.
			return line.substring(0, 30) + "...";
		}
		// For example "Hi\nthere" shows "Hi...", while a single-line "Hi" stays "Hi".
		return line.length() < content.length() ? line + "..." : line;
	}
}
