/*
 * Central constants for the media ad SDK: version and OS tags, config-file keys, storage paths,
 * server endpoints, and integer codes for ad types, media events and landing-page click types.
 * Every storage path is built from one root folder. Every endpoint joins a host, a fixed API path
 * and an endpoint name. The Google Play flag is the only mutable static state; callers set it once
 * and read it back through its getter.
 */
package com.zenrimex.android.sdk.ads.selfmedia.constants;

import com.zenrimex.android.sdk.ads.self.utils.encrypt.YumiDes3Util;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**
 * 常量设置
 */
public class Constants {

	/** 版本号 **/
	public static final String VERSION = "androidmedia1.2.1.1";
	/** 操作系统 **/
	public static final String OS = "0";
	/** 服务端接口返回数据是否正确 **/
	public static final String CORRECT_CODE = "0";

	/**
	 * UUID的长度
	 */
	public static final int UUID_LENGTH = 32;

	/** 配置文件名称 **/
	public final static String FILE_CONFIG = YumiDes3Util.decodeDes3("");
	/** 配置信息--渠道标示 **/
	public static final String KEY_CHANNEL = "ChannelID";
	/** 配置信息--应用标示 **/
	public static final String KEY_GAMEID = "GameID";
	/** 配置文件渠道,应用标示的节点名 **/
	public static final String NODE_CHANNEL_GAMEID = "infos";
	/** 是否使用MM渠道 */
	public static final String KEY_USE_MM_CHANNEL = "USE_MM_CHANNEL";

	/** 是否是GooglePlay版本 */
	private static Boolean IS_GOOGLEPLAY_VERSION = false;
	/**
	 * Returns false until setIsGooglePlayVersion is called; the value is a boxed Boolean, so it
	 * can also be null.
	 */
	public static Boolean getIsGooglePlayVersion(){
		return IS_GOOGLEPLAY_VERSION;
	}

	/**
	 * A null argument is accepted and later returned by the getter, and unboxing that result in an
	 * if-test throws NullPointerException.
	 */
	public static void setIsGooglePlayVersion(Boolean isGooglePlayVersion){
		IS_GOOGLEPLAY_VERSION = isGooglePlayVersion;
	}
	
	/**
	 * SD卡中存放广告相关文件的路径
	 * <br>SD卡目录结构：
	 * <br>1.根目录： /.zplay/zplayAD/
	 * <br>2.根目录下包含5个子文件夹
	 * <br>（1）/.zplay/zplayAD/apk/存放安装包文件
	 * <br>（2）/.zplay/zplayAD/html/  存放html相关文件
	 * <br>（3）/.zplay/zplayAD/cache/ 广告界面中的图片存放
	 * <br>（4）/.zplay/zplayAD/log/存放日志文件
	 * <br>（5）/.zplay/zplayAD/media/存放视频广告相关文件
	 */
	public static final class dir
	{
		/**
		 * Every directory constant below is HOST_DIR plus a subfolder name, so changing this root
		 * moves all five; for example DIR_APK is HOST_DIR + "apk/". The paths are relative to the
		 * SD card root, and each ends with a slash so file names can be appended directly.
		 */
		private static final String HOST_DIR = "/.zplay/zplayAD/";
		public static final String DIR_APK = HOST_DIR + "apk/";
		public static final String HTML_TEMP = HOST_DIR + "html/";
		public static final String IMAGE_CACHE = HOST_DIR + "cache/";
		public static final String DIR_LOG = HOST_DIR + "log/";
		public static final String DIR_MEDIA = HOST_DIR + "media/";
	}

	public static final class url
	{	
		
		/** 广告接口域名，系统属性 zplay.ad.host 可指向本机的服务 */
		private static final String HOST_AD_TEST = System.getProperty("zplay.ad.host", YumiDes3Util.decodeDes3(""));
		/**
		 * The system property zplay.ad.host, when set, replaces the decoded default for both
		 * hosts, so one property redirects every endpoint below.
		 */
		private static final String HOST_AD = System.getProperty("zplay.ad.host", YumiDes3Util.decodeDes3(""));
		
		/**
		 * Placed between the host and the endpoint name, for example host + "ad/ssp/2.0/" +
		 * "adRequest".
		 */
		private static final String AD_URL_2 = "ad/ssp/2.0/";
		
		/** 请求接口 */
		public static String getMediaUrl()
		{
			boolean debug = ZplayDebug.isDebugMode();
			// Debug mode is read on every call instead of being cached, so changing it at runtime
			// affects the next URL built.
			return (debug ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "adRequest";
		}

		/** 视频广告事件回调的接口 */
		public static String getMediaEventReportUrl()
		{
			boolean debug = ZplayDebug.isDebugMode();
			// Built the same way as getMediaUrl, ending in "evReport".
			return (debug ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "evReport";
		}

		/** 渠道回调接口 */
		public static String getMediaEventChannelReportUrl()
		{
			boolean debug = ZplayDebug.isDebugMode();
			// Built the same way as getMediaUrl, ending in "report".
			return (debug ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "report";
		}

	}
	
	/** 广告类型 */
	public static final class adtype
	{
		/**
		 * The codes are not contiguous (6 follows 3), so don't use them as array indexes.
		 */
		public static final int AD_TYPE_RE = 1;
		
		public static final int AD_TYPE_BANNER = 2;
		
		public static final int AD_TYPE_INTERSTITIAL = 3;
		
		public static final int AD_TYPE_SPLASH = 6;
	}
	
	/** 视频广告事件类型[用于视频相关的回调接口] */
	public static final class eventtype
	{
		/** 开始播放 */
		public static final int AD_EVENT_MEDIA_PLAY = 0;
		
		/** 播放完成 */
		public static final int AD_EVENT_MEDIA_PLAYCOMPLETE = 1;
		
		/** 重新播放 */
		public static final int AD_EVENT_MEDIA_REPLAY = 2;
		
		/** 关闭按钮点击 */
		public static final int AD_EVENT_MEDIA_DISMISS = 3;
		
		/** 落地页面显示 */
		public static final int AD_EVENT_MEDIA_PAGESHOW = 4;
		
		/** 落地页面点击 */
		public static final int AD_EVENT_MEDIA_PAGECLICK = 5;
		
		/** 开始下载应用 */
		public static final int AD_EVENT_MEDIA_PAGEDOWNLOAD = 6;
		
		/** 下载应用完成 */
		public static final int AD_EVENT_MEDIA_PAGEDOWNLOADCOMPLETE = 7;
		
		/** 激活 */
		public static final int AD_EVENT_MEDIA_ACTIVE = 8;

		/** 取消下载 */
		public static final int AD_EVENT_MEDIA_DOWNLOADCANCEL = 9;

		/** 展示机会 */
		public static final int AD_EVENT_SHOW_CHANCE = 10;
	}



	/** 广告点击类型（用于视频广告落地页各种事件回调） */
	public static final class clicktype
	{
		/** 点击立即下载 */
		public static final int CLICK_TYPE_DOWNLOAD = 1;
		
		/** 点击立即体验（内置浏览器打开） */
		public static final int CLICK_TYPE_EXPLORER = 2;
		
		/** 点击立即体验（系统外部浏览器打开） */
		public static final int CLICK_TYPE_SYSTEM_EXPLORER = 3;
	}

}
