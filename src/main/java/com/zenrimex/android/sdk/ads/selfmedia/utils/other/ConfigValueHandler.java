/*
 * Reads the channel value from a JSON file bundled in the app's assets. readConfig loads and
 * parses the whole file on every call, and getChannel picks one nested key. Any failure becomes an
 * empty string.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.other;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**assets中的配置文件（JSON：{"infos":{"ChannelID":"..."}}）*/
public class ConfigValueHandler {
	private static final String TAG = "ConfigValueHandler";

	/**
	 * 渠道标示
	 * @return 配置文件或该值不存在时返回""
	 */
	public static String getChannel(Activity activity){
		try {
			// A missing file or malformed JSON throws from readConfig and is caught below.
			JSONObject node = readConfig(activity).optJSONObject(Constants.NODE_CHANNEL_GAMEID);
			if(node == null){
				return "";
			}
			return node.optString(Constants.KEY_CHANNEL, "");
		} catch (Exception e) {
			ZplayDebug.v(TAG, "读取渠道标示失败：" + e);
			return "";
		}
	}

	private static JSONObject readConfig(Activity activity) throws Exception {
		InputStream is = activity.getAssets().open(Constants.FILE_CONFIG);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The bytes are decoded as UTF-8, and the stream is closed in finally even when
			// parsing fails.
			return new JSONObject(bos.toString("UTF-8"));
		} finally {
			is.close();
		}
	}

}
