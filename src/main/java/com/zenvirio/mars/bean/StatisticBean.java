/*
 * Flattens varargs into a map of string attributes for the analytics agent.
 */
package com.zenvirio.mars.bean;

import com.umeng.analytics.MobclickAgent;
import com.zenvirio.mars.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistic events, sent to the analytics agent.
 */
public class StatisticBean {

	/**
	 * Sends event id with the attribute "type" and the extras as key, value pairs; a single extra
	 * (or a last one without a pair) goes under "extra".
	 */
	public static void onEvent(String id, String type, Object... extras) {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", type);
		int i = 0;
		// Extras are read two at a time, so ("a", 1, "b") gives a=1 and extra=b.
		for (; i + 1 < extras.length; i += 2) {
			attrs.put(String.valueOf(extras[i]), String.valueOf(extras[i + 1]));
		}
		if (i < extras.length) {
			attrs.put("extra", String.valueOf(extras[i]));
		}
		// This needs App.onCreate to have run first, because before that the context passed is
		// null.
		MobclickAgent.onEvent(App.getInstance(), id, attrs);
	}
}
