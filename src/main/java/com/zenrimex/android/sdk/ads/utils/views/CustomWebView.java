/*
 * A WebView whose scrolling can be switched off. setScrollEnabled sets a flag and shows or hides
 * both scroll bars. While the flag is false, scrollTo calls are ignored and overScrollBy returns
 * false without calling the WebView's own handling. Scrolling starts out enabled.
 */
package com.zenrimex.android.sdk.ads.utils.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * 可关闭滚动的 WebView（页面通过 CallAppObject.setWebViewScrollEnabled 切换）。
 */
public class CustomWebView extends WebView {

    private boolean scrollEnabled = true;

    public CustomWebView(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        setVerticalScrollBarEnabled(enabled);
        setHorizontalScrollBarEnabled(enabled);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Calls are dropped, not queued, so enabling scrolling again does not restore a position
        // requested in the meantime.
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returning false here skips the superclass over-scroll handling entirely.
        if (!scrollEnabled) {
            return false;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
