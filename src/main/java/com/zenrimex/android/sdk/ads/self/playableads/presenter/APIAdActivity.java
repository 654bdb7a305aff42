/*
 * Shows a cached playable ad in BaseWebActivity's web view and reports its lifecycle to ApiManager
 * under the ad's tag. start opens the activity only when AdCache holds an ad for the tag.
 * loadContent loads the local copy or the primary URL. A finished page makes the web view visible
 * and reports video start. The page calls back through the ZPLAYAds bridge for install clicks,
 * video end and close, and onDestroy reports a close if the page never did.
 */
package com.zenrimex.android.sdk.ads.self.playableads.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zenrimex.android.sdk.ads.self.playableads.data.AdCache;
import com.zenrimex.android.sdk.ads.self.playableads.api.ApiManager;
import com.zenrimex.android.sdk.ads.self.playableads.util.Logger;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class APIAdActivity extends BaseWebActivity {
    /**
     * Weak reference to the most recently created instance, so static code can reach it without
     * keeping a finished activity alive; get() may return null.
     */
    public static WeakReference<APIAdActivity> currentActivityRef = new WeakReference<>(null);

    /**
     * Set by reportAdClosed so that onDestroy does not send a second close report.
     */
    boolean adClosed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivityRef = new WeakReference<>(this);
    }

    @Override
    protected void loadContent() {
        loadingView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(config.getLocalPath())) {
            webView.loadUrl(config.getPrimaryUrl());
        } else {
            webView.loadUrl("file://" + config.getLocalPath());
        }
        // Exposes this activity to page script as CallAppObject, which is how
        // setWebViewScrollEnabled becomes callable from JavaScript.
        webView.addJavascriptInterface(this, "CallAppObject");
    }

    @Override
    void onPageLoaded(String url) {
        // setupWebView left the web view invisible; it is shown here, and each finished page load
        // reports video start.
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        ApiManager.getInstance().report(tag, StatusCode.PRESENT_VIDEO_START);
    }

    @JavascriptInterface
    public void setWebViewScrollEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class webClass = Class.forName("com.zenrimex.android.sdk.ads.utils.views.CustomWebView");
                    if (webClass.isInstance(webView)) {
                        Method setScrollEnabledMethod = webClass.getMethod("setScrollEnabled", boolean.class);
                        setScrollEnabledMethod.invoke(webView, enabled);
                    }
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                        | InvocationTargetException ignored) { }
            }
        });
    }


    /**
     * Left empty, so the native close view does not close this activity; closing comes through the
     * bridge's onCloseSelected.
     */
    @Override
    void onCloseClicked() {
    }

    private void reportAdClosed() {
        adClosed = true;
        ApiManager.getInstance().report(tag, StatusCode.PRESENT_AD_CLOSED);
    }


    @Override
    @NonNull
    Pair<Object, String> createJsInterface() {
        // BaseWebActivity.setupWebView registers this under the name ZPLAYAds before any page is
        // loaded.
        return new Pair<>(new JsBridge(), "ZPLAYAds");
    }

    /**
     * Bridge methods are called off the UI thread, so each one posts its work to the UI thread
     * before reporting or finishing.
     */
    private class JsBridge {

        @JavascriptInterface
        public void onCloseSelected(){
            Log.d("APIAdActivity","onCloseSelected: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reporting before finish() means adClosed is already true when onDestroy
                    // runs.
                    reportAdClosed();
                    APIAdActivity.this.finish();
                }
            });
        }


        @JavascriptInterface
        public void onInstallSelected() {
            Log.d("APIAdActivity","onInstallSelected: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiManager.getInstance().report(tag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
                }
            });
        }

        @JavascriptInterface
        public void onVideoFinished() {
            Log.d("APIAdActivity","onVideoFinished: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiManager.getInstance().report(tag, StatusCode.PRESENT_VIDEO_FINISHED);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that bypass the bridge, such as a back press or the system destroying the
        // activity, so a close is still reported.
        if (!adClosed) {
            reportAdClosed();
        }
    }

    /**
     * Synchronized on the class; returns without starting anything when AdCache has no ad for the
     * tag. The tag travels under extra_parc, the key that BaseWebActivity.loadConfig reads back.
     */
    public static synchronized void start(Context con, String tag) {
        if (AdCache.getInstance().findCachedAd(tag) == null) {
            Logger.warn("APIAdActivity", "error: not cached the tag");
            return;
        }
        Intent intent = new Intent(con, APIAdActivity.class);

        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(con instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle b = new Bundle();
        b.putString("extra_parc", tag);
        intent.putExtras(b);
        con.startActivity(intent);
    }
}
