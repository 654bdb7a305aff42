/*
 * Keeps one User-Agent string in a private SharedPreferences file, through a process-wide instance
 * created on the first getInstance call.
 */
package com.zenrimex.android.sdk.ads.self.playableads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存 WebView 的 User-Agent，上报时用。
 */
public class UserAgentStore {

    private static UserAgentStore instance;

    private final SharedPreferences prefs;

    private UserAgentStore(Context context) {
        // Only the application context is kept, so the singleton does not hold on to a passed
        // Activity.
        prefs = context.getApplicationContext().getSharedPreferences("playable_ua", Context.MODE_PRIVATE);
    }

    public static synchronized UserAgentStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserAgentStore(context);
        }
        return instance;
    }

    public void setUserAgent(String userAgent) {
        // apply writes to disk in the background; a following getUserAgent already sees the new
        // value in memory.
        prefs.edit().putString("user_agent", userAgent).apply();
    }

    /** 从未保存过时为 null */
    public String getUserAgent() {
        return prefs.getString("user_agent", null);
    }
}
