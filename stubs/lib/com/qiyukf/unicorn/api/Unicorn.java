// Stand-in for the customer-service SDK's API: init with an app key, keep the current user,
// open the service page through an Android intent, and track the unread message count.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Unicorn {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE_TITLE = "source_title";
    public static final String EXTRA_USER_ID = "user_id";

    private static String appKey;
    private static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> listeners =
            new CopyOnWriteArrayList<UnreadCountChangeListener>();

    private Unicorn() {
    }

    /** The service becomes available once initialised with a non-empty app key. */
    public static synchronized void init(Context context, String key) {
        appKey = (key == null || key.length() == 0) ? null : key;
    }

    public static synchronized boolean isServiceAvailable() {
        return appKey != null;
    }

    /** Keeps the user passed to the service page; null clears it. */
    public static synchronized void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /** Starts the service page and clears the unread count. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (source != null && source.uri != null) {
            intent.setData(Uri.parse(source.uri));
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE_TITLE, source == null ? null : source.title);
        YSFUserInfo info;
        synchronized (Unicorn.class) {
            info = userInfo;
        }
        if (info != null) {
            intent.putExtra(EXTRA_USER_ID, info.userId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        setUnreadCount(0);
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    /** add=true registers the listener (once), add=false removes it. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (listener == null) {
            return;
        }
        if (add) {
            synchronized (Unicorn.class) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        } else {
            listeners.remove(listener);
        }
    }

    /**
     * Entry point for the remote service side: sets the unread count (negative counts as 0) and
     * tells every listener when it changed.
     */
    public static void setUnreadCount(int count) {
        int value = Math.max(0, count);
        synchronized (Unicorn.class) {
            if (value == unreadCount) {
                return;
            }
            unreadCount = value;
        }
        for (UnreadCountChangeListener l : listeners) {
            l.onUnreadCountChange(value);
        }
    }
}
