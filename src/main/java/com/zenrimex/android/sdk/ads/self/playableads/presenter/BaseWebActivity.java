/*
 * Base full-screen activity that renders a cached ad's page in a WebView and routes its navigation
 * and errors. onCreate looks up the ad by the intent's tag and, if there is no config, reports and
 * finishes. Otherwise it stacks the web view, a centred progress bar and a countdown close view in
 * a black root frame, then calls the subclass's loadContent. Subclasses supply the script bridge
 * and the page-loaded and close handling, and may supply an ad frame to host the close view.
 * PageWebViewClient handles every navigation itself.
 */
package com.zenrimex.android.sdk.ads.self.playableads.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenrimex.android.sdk.ads.self.playableads.api.ApiManager;
import com.zenrimex.android.sdk.ads.self.playableads.data.AdCache;
import com.zenrimex.android.sdk.ads.self.playableads.data.AdConfig;
import com.zenrimex.android.sdk.ads.self.playableads.data.CachedAd;
import com.zenrimex.android.sdk.ads.self.playableads.util.Logger;
import com.zenrimex.android.sdk.ads.self.playableads.util.UrlChecker;
import com.zenrimex.android.sdk.ads.self.playableads.util.UrlHandler;
import com.zenrimex.android.sdk.ads.self.playableads.util.UserAgentStore;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.utils.views.CustomWebView;

import java.lang.ref.WeakReference;

abstract class BaseWebActivity extends Activity {

    /**
     * Screen density, cached in onCreate to convert dp sizes to pixels.
     */
    private float density;

    /**
     * Ad tag used by subclasses when reporting; first read from the intent, then replaced in
     * onCreate by the cached ad's own tag.
     */
    String tag;
    private CachedAd cachedAd;

    AdConfig config;

    FrameLayout rootFrame;

    WebView webView;

    View loadingView;

    CountdownCloseView closeView;

    /**
     * Holds the result of the most recent web error; while true, a back press may leave the
     * activity.
     */
    private boolean accessDenied;

    /**
     * Optional subclass-provided frame that holds the close view; null means the close view sits
     * directly on rootFrame.
     */
    FrameLayout adFrame;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;

        // loadConfig must run before any view is built, because addCloseButton reads the config's
        // resource info and countdown values.
        config = loadConfig();
        if (config == null) {
            // At this point tag is whatever loadConfig read from the intent, and it is null when
            // the intent itself was missing.
            ApiManager.getInstance().report(tag, StatusCode.UNKNOWN);
            finish();
            return;
        }
        cachedAd.setState(18);
        tag = cachedAd.getTag();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Logger.log("BaseWebActivity", "web contents debugging enable");
                // Remote debugging of web content follows Logger.DEBUG; an
                // IllegalArgumentException here is only logged.
                WebView.setWebContentsDebuggingEnabled(Logger.DEBUG);
            } catch (IllegalArgumentException e) {
                Logger.log("BaseWebActivity", "setWebContentsDebuggingEnabled(true) : ", e);
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        rootFrame = new FrameLayout(this);
        rootFrame.setBackgroundColor(Color.BLACK);
        rootFrame.setLayoutParams(params);

        // Children are added in drawing order: the web view at the bottom, then the progress bar,
        // then the close view or ad frame on top.
        setupWebView(rootFrame);
        addProgressBar(rootFrame);
        // When a subclass provides a frame, the close view goes inside it and the frame is layered
        // above the web content.
        adFrame = createAdFrame();
        if (adFrame == null) {
            addCloseButton(rootFrame);
        } else {
            addCloseButton(adFrame);
            rootFrame.addView(adFrame);
        }

        setContentView(rootFrame, params);
        // Runs last, so the subclass can rely on webView, loadingView and closeView already
        // existing.
        loadContent();
    }

    /**
     * Hook for a frame that wraps the close view; it is called again on every configuration change
     * to rebuild that frame.
     */
    protected FrameLayout createAdFrame() {
        return null;
    }

    /**
     * Subclasses start loading the page here; the base does nothing.
     */
    protected void loadContent() {

    }

    /**
     * Called from PageWebViewClient.onPageFinished for each page the web view finishes loading.
     */
    abstract void onPageLoaded(String url);

    /**
     * Receives links that use the mraid scheme; the base ignores them.
     */
    void onMraidUrl(WebView view, String url) {}

    /**
     * Invoked whenever the close view's click listener fires.
     */
    abstract void onCloseClicked();

    /**
     * Returns the object and the JavaScript name to register on the web view before any content
     * loads.
     */
    @NonNull
    abstract Pair<Object, String> createJsInterface();


    /**
     * Returns the cached ad's config for the intent's extra_parc tag. A missing intent yields null
     * directly. A missing cached ad or config also yields null, but only after
     * CachedAd.reportFailure.
     */
    private AdConfig loadConfig() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        tag = intent.getStringExtra("extra_parc");
        cachedAd = AdCache.getInstance().getCachedAd(tag);
        if (cachedAd != null && cachedAd.getConfig() != null) {
            return cachedAd.getConfig();
        }

        CachedAd.reportFailure(cachedAd, 0);

        return null;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView(ViewGroup parent) {
        webView = new CustomWebView(this);
        // Kept invisible until onPageLoaded, so only the progress bar shows over the black root
        // frame in the meantime.
        webView.setVisibility(View.INVISIBLE);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media play without a user tap.
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        // Registered before any URL is loaded, so the bridge already exists when the first page
        // runs its script.
        Pair<Object, String> pair = createJsInterface();
        webView.addJavascriptInterface(pair.first, pair.second);
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new ConsoleChromeClient());
        parent.addView(webView);

        //设置userAgent
        UserAgentStore.getInstance(this).setUserAgent(webView.getSettings().getUserAgentString());
    }

    private void addProgressBar(ViewGroup parent) {
        loadingView = new ProgressBar(this);
        // 25 dp converted to pixels; at density 2.0 the spinner is 50 by 50.
        int size = (int) (25 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        parent.addView(loadingView, params);
    }

    /**
     * Reads config, so it may only run after loadConfig has succeeded.
     */
    private void addCloseButton(ViewGroup parent) {
        closeView = new CountdownCloseView(this, config.getAdInfo().getResourceInfo());
        closeView.setVisibility(View.GONE);
        closeView.setCloseClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // The starting count is the close countdown when the config has one; otherwise it is the
        // close delay.
        if (config.hasCloseCountdown()) {
            closeView.setCount(config.getCloseCountdown());
        } else {
            closeView.setCount(config.getCloseDelay());
        }
        parent.addView(closeView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate finished early without building any views, so there is nothing to
        // re-place.
        if(closeView==null){
            return;
        }
        // Both views are detached first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (adFrame != null && adFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) adFrame.getParent()).removeView(adFrame);
        }
        if (closeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) closeView.getParent()).removeView(closeView);
        }

        // A fresh ad frame is requested for the new configuration, and the same close view object
        // is moved into it or back onto rootFrame.
        adFrame = createAdFrame();

        if (adFrame == null) {
            rootFrame.addView(closeView);
        } else {
            adFrame.addView(closeView);
            rootFrame.addView(adFrame);
        }
    }

    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() == View.VISIBLE || accessDenied) {
            super.onBackPressed();
        }
    }


    /**
     * Holds the activity weakly so the web view's client does not keep a destroyed activity alive;
     * each callback checks it for null first.
     */
    private static class PageWebViewClient extends WebViewClient {

        private WeakReference<BaseWebActivity> activityRef;

        PageWebViewClient(BaseWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            BaseWebActivity activity = activityRef.get();
            Logger.log("BaseWebActivity", "onPageFinished: " + activity);
            if (activity == null) {
                return;
            }

            activity.onPageLoaded(url);
        }

        /**
         * Always returns true, so the web view never follows a link on its own. Privacy links go
         * to the privacy handler, mraid links to onMraidUrl, the primary or backup URL is loaded
         * here, and anything else is opened externally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (handlePrivacyUrl(url)) {
                return true;
            }

            BaseWebActivity activity = activityRef.get();
            Logger.log("BaseWebActivity", "shouldOverrideUrlLoading: " + activity);
            // With the activity gone, the navigation is still consumed and dropped.
            if (activity == null) {
                return true;
            }

            if (url.startsWith("mraid")) {
                activity.onMraidUrl(webView, url);
            } else if (activity.isPrimaryUrl(url) || activity.isBackupUrl(url)) {
                activity.webView.loadUrl(url);
            } else {
                UrlHandler.openExternal(activity, url);
            }

            return true;
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (handlePrivacyUrl(String.valueOf(request.getUrl()))) {
                return true;
            }
            BaseWebActivity activity = activityRef.get();
            Logger.log("BaseWebActivity", "shouldOverrideUrlLoading: " + activity);
            if (activity == null) {
                return true;
            }

            if (TextUtils.equals(request.getUrl().getScheme(), "mraid")) {
                activity.onMraidUrl(view, request.getUrl().toString());
            } else if (activity.isPrimaryUrl(request.getUrl().toString()) || activity.isBackupUrl(request.getUrl().toString())) {
                activity.webView.loadUrl(request.getUrl().toString());
            } else {
                UrlHandler.openExternal(activity, request.getUrl().toString());
            }
            return true;
        }

        /**
         * Returns true only when UrlChecker does not count the URL as normal and the activity is
         * alive, after handing the URL to the privacy-policy opener; otherwise the caller routes
         * it.
         */
        private boolean handlePrivacyUrl(String url) {
            if (UrlChecker.isNormalUrl(url)) {
                return false;
            }

            BaseWebActivity activity = activityRef.get();
            Logger.log("BaseWebActivity", "handlePrivacyUrl: " + activity);

            if (activity == null) {
                return false;
            }

            UrlHandler.openPrivacyPolicy(activity, url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webRequest, WebResourceError error) {
            super.onReceivedError(webView, webRequest, error);
            BaseWebActivity activity = activityRef.get();
            Logger.log("BaseWebActivity", "onReceivedError: " + error + "; activity: " + activity);
            if (activity == null) {
                return;
            }
            // Each error overwrites accessDenied, so a later error without ERR_ACCESS_DENIED
            // clears the flag again; below API 23, or without a description, the flag is left as
            // it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error.getDescription() != null) {
                activity.accessDenied = error.getDescription().toString().contains("ERR_ACCESS_DENIED");
            }
        }

        /**
         * Each SSL error shows a dialog that names the primary error; both buttons cancel the
         * request, so the page is not loaded whichever one is pressed.
         */
        public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
            final BaseWebActivity activity = this.activityRef.get();
            Logger.log("BaseWebActivity", "onReceivedSslError: " + sslError + "; activity: " + activity);
            if (activity == null) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = "SSL Certificate error.";
            // Any error other than these four keeps the generic text, and the suffix is always
            // appended; e.g. an expired certificate gives "The certificate has expired. The page
            // was not loaded."
            switch (sslError.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The page was not loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });
            builder.create().show();
        }
    }

    private static class ConsoleChromeClient extends WebChromeClient {
        public boolean onConsoleMessage(ConsoleMessage cm) {
            super.onConsoleMessage(cm);
            // Returning true marks a console message as handled, so the WebView's default logging
            // happens only when Logger.DEBUG is set.
            return !Logger.DEBUG;
        }
    }

    boolean isPrimaryUrl(String url) {
        return !TextUtils.isEmpty(url) && (
                TextUtils.equals(url, "file://"+ config.getLocalPath()) || TextUtils.equals(url, config.getPrimaryUrl())
        );
    }

    /**
     * The same check against the backup local path and the backup URL.
     */
    boolean isBackupUrl(String url) {
        return !TextUtils.isEmpty(url) && (
                TextUtils.equals(url, "file://"+ config.getBackupLocalPath()) || TextUtils.equals(url, config.getBackupUrl())
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null when onCreate ended early, hence the check before releasing it.
        if (webView != null) {
            webView.destroy();
        }
    }
}
