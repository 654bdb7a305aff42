/*
 * Record for one ad-app download. It links the system download id to the ad, request and order
 * ids, the source URL, the local file path, the package name, and two lists of tracker URLs. Each
 * tracker array also has an ...S getter and setter that turns it into, or fills it from, one
 * comma-joined string, so the lists can be stored as plain text and read back.
 */
package com.zenrimex.android.sdk.ads.selfmedia.entity;

public class DownloadListItem {

	/**
	 * The full constructor does not set this field; it stays 0 until setId is called.
	 */
	private int id;
	private String downloadid; //系统分配的downloadid
	private String adid; //广告id
	private String requestid; //请求id
	private String requestbackdata; //请求返回值
	private String resurl; //下载源地址
	private String path; //本地路径
	private String packagename; //安装包名
	private String appkey; //app key
	private String uuid; //uuid
	private String initbackdata; //初始化返回值
	private String orderId; //orderid
	private String changeUrl; //点击替换地址
	private String [] adactivateTrackerUrl;	//激活上报地址
	private String [] downloadedTrackerUrl; //下载上报地址 
	private int status; //状态
	
	public DownloadListItem() {
		
	}
	
	/**
	 * The parameter order differs from the field order: orderId comes second, and status comes
	 * before changeUrl. Swapped String arguments still compile, so match positions carefully. Both
	 * arrays are stored by reference.
	 */
	public DownloadListItem(String downloadid, String orderId, String adid,
			String requestid, String requestbackdata, String resurl,
			String path, String packagename, String appkey, String uuid,
			String initbackdata,int status, String changeUrl, 
			String [] adactivateTrackerUrl,	String [] downloadedTrackerUrl) {
		this.downloadid = downloadid;
		this.orderId = orderId;
		this.adid = adid;
		this.requestid = requestid;
		this.requestbackdata = requestbackdata;
		this.resurl = resurl;
		this.path = path;
		this.packagename = packagename;
		this.appkey = appkey;
		this.uuid = uuid;
		this.initbackdata = initbackdata;
		this.status = status;
		this.changeUrl = changeUrl;
		this.adactivateTrackerUrl = adactivateTrackerUrl;
		this.downloadedTrackerUrl = downloadedTrackerUrl;
	}

	public String getChangeUrl() {
		return changeUrl;
	}

	public void setChangeUrl(String changeUrl) {
		this.changeUrl = changeUrl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDownloadid() {
		return downloadid;
	}

	public void setDownloadid(String downloadid) {
		this.downloadid = downloadid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getRequestid() {
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}

	public String getRequestbackdata() {
		return requestbackdata;
	}

	public void setRequestbackdata(String requestbackdata) {
		this.requestbackdata = requestbackdata;
	}

	public String getResurl() {
		return resurl;
	}

	public void setResurl(String resurl) {
		this.resurl = resurl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInitbackdata() {
		return initbackdata;
	}

	public void setInitbackdata(String initbackdata) {
		this.initbackdata = initbackdata;
	}

	public String[] getAdactivateTrackerUrl() {
		return adactivateTrackerUrl;
	}

	public void setAdactivateTrackerUrl(String[] adactivateTrackerUrl) {
		this.adactivateTrackerUrl = adactivateTrackerUrl;
	}

	/**
	 * Prepends a comma to every element, then drops the first character. For example {"a","b"}
	 * gives ",a,b", which becomes "a,b". An empty array returns "". A null array throws inside the
	 * try and also returns "". A null element appears as the text "null".
	 */
	public String getAdactivateTrackerUrlS() {
		try {
			if (adactivateTrackerUrl.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (String s : adactivateTrackerUrl) {
				sb.append(",").append(s);
			}
			return sb.substring(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Splits on commas, so "a,b" gives {"a","b"}. An empty string leaves the current array
	 * unchanged instead of clearing it, and null is caught the same way. A URL that contains a
	 * comma comes back as several pieces.
	 */
	public void setAdactivateTrackerUrlS(String trackers) {
		try {
			if (trackers.length() > 0) {
				adactivateTrackerUrl = trackers.split(",");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String[] getDownloadedTrackerUrl() {
		return downloadedTrackerUrl;
	}

	public void setDownloadedTrackerUrl(String[] downloadedTrackerUrl) {
		this.downloadedTrackerUrl = downloadedTrackerUrl;
	}

	/**
	 * Same joining rule as getAdactivateTrackerUrlS, applied to the downloaded-tracker array.
	 */
	public String getDownloadedTrackerUrlS() {
		try {
			if (downloadedTrackerUrl.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (String s : downloadedTrackerUrl) {
				sb.append(",").append(s);
			}
			return sb.substring(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same splitting rule as setAdactivateTrackerUrlS: an empty or null string leaves the array
	 * unchanged.
	 */
	public void setDownloadedTrackerUrlS(String trackers) {
		try {
			if (trackers.length() > 0) {
				downloadedTrackerUrl = trackers.split(",");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
