/*
 * Shows the two screens an ad download can go through. The first is a non-wifi confirmation dialog
 * that passes the user's answer to a callback. The second is a full-screen dialog whose WebView
 * loads the ad's resource URL. Downloads started in that page are checked for apk files and handed
 * to DownloadHandler, and any other download is only logged. The close label dismisses the dialog,
 * which then runs the caller's dismiss listener.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.selfmedia.entity.ADResponse;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.DownloadHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.FileHandler;

/**下载确认框与内置浏览器*/
public class DownloadApkBrowserBuilder {
	private static final String TAG = "DownloadApkBrowserBuilder";
	private static final String MIME_APK = "application/vnd.android.package-archive";

	/**用户在确认框中的选择*/
	public interface OnChooseListener {
		/** @param isConfirm true-确定下载，false-取消 */
		void onChoose(boolean isConfirm);
	}

	/**非wifi网络下询问用户是否下载，选择结果交给listener*/
	public static void showConfirmDialog(Activity activity, final OnChooseListener listener){
		// listener must not be null, because either button calls it. Leaving the dialog with back
		// or an outside tap calls it with neither value, since no cancel listener is set.
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("当前不是wifi网络，是否继续下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onChoose(true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onChoose(false);
					}
				})
				.show();
	}

	/**
	 * 内置浏览器：全屏对话框中的WebView打开adr.getResUrl()，右上角“关闭”关闭对话框。
	 * 页面中开始的apk下载交给DownloadHandler。
	 * @param onDismissListener 对话框关闭时回调，可为null
	 */
	public static void openDownloadAPKBrowser(final Activity activity, final ADResponse adr,
			DialogInterface.OnDismissListener onDismissListener){
		final Dialog dialog = FullDialogBuilder.buildFullDialog(activity);
		FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundColor(Color.WHITE);

		WebView webView = WebViewUtils.buildWebView(activity);
		// 链接在本WebView中打开
		webView.setWebViewClient(new WebViewClient());
		// Decides for each download whether it is an apk: either the MIME type says so or the
		// URL's file extension is apk in any case. For example, ".../game.APK?x=1" passes on its
		// extension whatever MIME type the server sends.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				if (MIME_APK.equals(mimetype) || "apk".equalsIgnoreCase(FileHandler.getFileExtensionName(url))) {
					ZplayDebug.v(TAG, "内置浏览器下载apk：" + url);
					// Passing false lets this download run on any network type.
					DownloadHandler.startDownload(activity, adr, url, false);
				} else {
					ZplayDebug.v(TAG, "非apk下载，不处理：" + url);
				}
			}
		});
		layout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView tv_close = new TextView(activity);
		tv_close.setText("关闭");
		tv_close.setTextColor(Color.WHITE);
		// 0x99000000 is black at about 60% opacity, so the page stays visible behind the label.
		tv_close.setBackgroundColor(0x99000000);
		int padding = WindowSizeUtils.dip2px(activity, 8);
		tv_close.setPadding(padding, padding, padding, padding);
		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The label is added after the WebView, so it is drawn above it in the FrameLayout, pinned
		// to the top-right corner.
		LayoutParams param_close = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param_close.gravity = Gravity.TOP | Gravity.RIGHT;
		layout.addView(tv_close, param_close);

		dialog.setContentView(layout);
		// A null listener is accepted, in which case dismissal runs no callback.
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
		// Loading starts only after the dialog is on screen.
		webView.loadUrl(adr.getResUrl());
	}

}
