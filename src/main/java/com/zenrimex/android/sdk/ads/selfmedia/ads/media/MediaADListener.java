package com.zenrimex.android.sdk.ads.selfmedia.ads.media;

/**
 * 视频广告的回调接口
 *
 */
public interface MediaADListener {

	/**
	 * 广告请求
	 * <br>收到该回调的时间点：广告接口返回时
	 * @param returnInfo
	 */
	public void onMediaRequest(String returnInfo);
	
	/**
	 * 广告请求失败
	 * <br>广告请求失败时，携带请求错误回调信息
	 * @param returnInfo
	 */
	public void onMediaRequestFailed(String returnInfo);

	/**
	 * 视频播放
	 * <br>开始播放的时间点调用
	 */
	public void onMediaPlay();
	
	/**
	 * 下载广告App时
	 */
	public void onMediaDownload();

	/**
	 * 视频准备完成
	 */
	public void onMediaPrepared();

	/**
	 * 视频结束
	 * <br>一般情况下，点击关闭按钮时将收到该回调
	 */
	public void onMediaDismiss(String result);

	
	/**
	 * Video Ad Reward Callback
	 */
	public void onMediaReward(String orderId, String rewardCt, String rewardName);
	
	/**
	 * 点击广告时
	 */
	public void onMediaPageClick();
	
}
