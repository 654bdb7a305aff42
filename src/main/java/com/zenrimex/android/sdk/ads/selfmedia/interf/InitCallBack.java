package com.zenrimex.android.sdk.ads.selfmedia.interf;

/**
 * 广告SDK初始化完成接口
 */
public interface InitCallBack {
	/**
	 * 初始化完成的回调方法
	 * @param isSuccess 是否初始化成功
	 */
	public void onCallBack(boolean isSuccess);
}
