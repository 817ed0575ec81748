// Stand-in for the analytics SDK's MobclickAgent: records each event in the Android log
// (tag "MobclickAgent") instead of sending it to a server.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    public static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        StringBuilder sb = new StringBuilder("event=").append(eventId);
        if (context != null) {
            sb.append(" package=").append(context.getPackageName());
        }
        if (attrs != null && !attrs.isEmpty()) {
            sb.append(" attrs=").append(attrs);
        }
        Log.i(TAG, sb.toString());
    }
}
