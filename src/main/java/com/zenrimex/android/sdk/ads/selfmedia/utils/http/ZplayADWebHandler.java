/*
 * Collects request parameters through chained addValue calls and turns them into one JSON body
 * when request is called. request then starts an AsyncTask that checks connectivity and posts the
 * body as the form field m, after 3DES encryption, Base64 encoding and URL encoding. The task
 * reads the whole reply as UTF-8 text. On the main thread, the reply and its message field go to
 * the HttpCallBack. Add parameters before calling request, because request serialises them once
 * and starts the task.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is an AsyncTask, so it can run only once, and each request needs a new handler.
 */
public class ZplayADWebHandler extends AsyncTask<String, Integer, String> {
	
	private static final String TAG = "ZplayADWebHandler";
    private static final String encoding = "UTF-8";
    /**
     * requestBody first holds the JSON text built by request; doInBackground overwrites it with
     * the encrypted, encoded form field.
     */
    private String requestBody, url;
    private HttpCallBack callBack;
    /**
     * Plain values go into map. Lists and nested string maps are kept in their own maps, created
     * on first use, and request merges them in as JSON arrays and objects.
     */
    private Map<String, String> map;
    private Map<String, List<String>> map_array;
    private Map<String, Map<String, String>> map_obj;
    private static final String PARAM_KEY = "m";
    private Context context;
    private JSONObject jsonObj;
    /**
     * All handlers share this pool, so at most 20 requests run at once and later ones wait in its
     * queue.
     */
    public static final ExecutorService pool_service = Executors.newFixedThreadPool(20);
    
    public ZplayADWebHandler(String url, Context context) {
    	this.url = url;
    	this.context = context;
    	map = new HashMap<String, String>();
    }
    
    /**
     * Adding a key again replaces its earlier value; the numeric overloads store the
     * String.valueOf text.
     */
    public ZplayADWebHandler addValue(String key, String value) {
    	map.put(key, value);
    	return this;
    }
    
    public ZplayADWebHandler addValue(String key, int value) {
    	return addValue(key, String.valueOf(value));
    }
    
    public ZplayADWebHandler addValue(String key, long value) {
    	return addValue(key, String.valueOf(value));
    }
    
    public ZplayADWebHandler addValue(String key, double value) {
    	return addValue(key, String.valueOf(value));
    }
    
    public ZplayADWebHandler addValue(String key, List<String> value) {
		if (map_array == null) {
			map_array = new HashMap<String, List<String>>();
		}
    	map_array.put(key, value);
		return this;
	}
    
    public ZplayADWebHandler addValue(String key, Map<String, String> value) {
		if (map_obj == null) {
			map_obj = new HashMap<String, Map<String,String>>();
		}
		map_obj.put(key, value);
    	return this;
    }
    
    /**
     * When this object is set, it alone becomes the body and every other added value is ignored.
     */
    public ZplayADWebHandler addValue(JSONObject json) {
    	this.jsonObj = json;
    	return this;
    }
    
    /**
     * 默认采用5秒的连接超时
     **/
    @SuppressLint("NewApi")
	public void request(HttpCallBack callBack) {
    	// initBackData and requestBackData arrive as JSON text. If they parse, they are removed
    	// from map and put back as nested objects rather than quoted strings. If parsing fails,
    	// the raw string stays as a plain value.
    	this.callBack = callBack;
    	//判断是否含有initBackData参数，有就删除添加
    	String initBackData = map.get("initBackData");
    	JSONObject initBackDataJson = null;
    	if (initBackData != null) {
			try {
				initBackDataJson = new JSONObject(initBackData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	if (initBackDataJson != null) {
			map.remove("initBackData");
		}
    	//判断是否含有requestBackData参数，有就删除添加
    	String requestBackData = map.get("requestBackData");
    	JSONObject requestBackDataJson = null;
    	if (requestBackData != null) {
			try {
				requestBackDataJson = new JSONObject(requestBackData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	if (requestBackDataJson != null) {
    		map.remove("requestBackData");
		}
    	//获取参数
    	JSONObject obj = new JSONObject(map);
    	//放入initBackData
    	if (initBackDataJson != null) {
    		try {
    			obj.put("initBackData", initBackDataJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	//放入requestBackData
    	if (requestBackDataJson != null) {
            try {
            	obj.put("requestBackData", requestBackDataJson);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		}
    	//判断是否有数组
    	if (map_array != null) {
			// Lists and nested maps are added after the plain values, so they overwrite a plain
			// value that has the same key.
			Set<String> keySet = map_array.keySet();
			for (String key : keySet) {
				List<String> list = map_array.get(key);
				JSONArray array = new JSONArray(list);
				try {
					obj.put(key, array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    	//判断是否有obj
    	if (map_obj != null) {
			// A single JSONException ends the loop and leaves the remaining nested maps out of the
			// body.
			try {
				Set<String> keySet = map_obj.keySet();
				for (String key : keySet) {
					Map<String, String> map2 = map_obj.get(key);
					Set<String> keySet2 = map2.keySet();
					JSONObject mapobj = new JSONObject();
					for (String key2 : keySet2) {
						String value = map2.get(key2);
						mapobj.put(key2, value);
					}
					obj.put(key, mapobj);
				}
			} catch (JSONException e) {
				ZplayDebug.e(TAG, "", e);
			}
		}
    	//判断是否有jsonobj
    	if (jsonObj != null) {
			this.requestBody = jsonObj.toString();
		} else {
			this.requestBody = obj.toString();
		}
    	// executeOnExecutor needs API 11 (HONEYCOMB), so older devices fall back to execute.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && pool_service != null) {
    		//多个线程，根据堵塞队列
    		executeOnExecutor(pool_service);
		} else {
			execute();
		}
    }

    @Override
    protected String doInBackground(String... params) {
    	// Returning null here makes onPostExecute report the no-network message without trying the
    	// connection.
    	if(!isNetworkAvailable(context)){
    		ZplayDebug.v(TAG, "没有网络连接");
    		return null;
    	}
    	OutputStream os = null;
		InputStream is = null;
		InputStreamReader isr = null;
    	try {
			ZplayDebug.v(TAG, "URL=" + url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.connect();

			// Empty text and an empty JSON object are not sent, and no body is written.
			if(requestBody != null && !"".equals(requestBody) && !"{}".equals(requestBody)) {
				ZplayDebug.v(TAG, "请求的参数:" + requestBody);
				
				// Order matters: encrypt first, then URL-encode the Base64 text so that its + and
				// / survive form decoding, then prefix m=.
				requestBody = des3Encode(requestBody);
				requestBody = URLEncoder.encode(requestBody, encoding);
				requestBody = PARAM_KEY + "=" + requestBody;
				byte[] bf = requestBody.getBytes(encoding);
				//注意顺序
				os = conn.getOutputStream();
				os.write(bf);
				os.flush();
			}

			is = conn.getInputStream();
			//采用utf-8编码
			isr= new InputStreamReader(is, encoding);
			// Reads the reply in 1024-char chunks until end of stream.
			int len = 0;
			StringBuffer sb = new StringBuffer();
			char[] buffer = new char[1024];
			while((len = isr.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			String json = sb.toString();
			
			ZplayDebug.v(TAG, "json=" + (json == null ? "null" : json));
			
			return json;
		} catch (MalformedURLException e) {
			ZplayDebug.e(TAG, "MalformedURLException:");
		} catch (IOException e) {
			ZplayDebug.e(TAG, "IOException:无法连接到服务器");
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the stream it wraps, so the stream is closed directly
			// only when no reader was made.
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
    	return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	// A null result becomes (null, "无网络"). A reply must be a JSON object with a message field,
    	// otherwise the callback gets (null, "服务器错误"). On success it gets the raw reply and its
    	// message.
    	if(result == null){
    		if(callBack != null){
				callBack.onCallBack(null, "无网络");
    		}
    	} else {
			try {
				JSONObject jobj = new JSONObject(result);
				String errorMsg = jobj.getString("message");
				if(callBack != null){
					callBack.onCallBack(result, errorMsg);
				}
			} catch (JSONException e) {
				if(callBack != null){
					callBack.onCallBack(null, "服务器错误");
				}
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Any exception thrown by the Wi-Fi or mobile check counts as no network.
     */
    public static boolean isNetworkAvailable(Context mContext){
    	try {
			return isWifiConnected(mContext) || isMobileConnected(mContext);
		} catch (Exception e) {
		}
    	return false;
    }
    
    /**
     * A null context, or no Wi-Fi NetworkInfo, gives false.
     */
    public static boolean isWifiConnected(Context context) {   
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo!=null && wifiNetworkInfo.isConnected()) {   
				return true;   
			} 
		}
		
		return false;   
	} 
    
    private static boolean isMobileConnected(Context context) {   
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetworkInfo!=null && mobileNetworkInfo.isConnected()) {   
				return true;   
			} 
		}
		
		return false;   
	}
    
	/**
	 * 加密 3DES加密
	 * 
	 * 密钥[Key]至少24位，偏移量[Iv]为8位.
	 */
	private static final String secretKey = "REPLACE_WITH_3DES_SECRET_KEY_XXX";
	/**
	 * CBC mode needs an 8-byte IV; the bytes of this string in the default charset are used.
	 */
	private static final String iv = "76540123";

	@SuppressLint("TrulyRandom") 
	public static String des3Encode(String plainText) {
		try {
			// DESedeKeySpec uses the first 24 key bytes and throws if there are fewer. The catch
			// then turns that into a null return.
			DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			Key deskey = keyfactory.generateSecret(spec);
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

			IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			/** 加密 **/
			byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
			return base64Encode(encryptData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/** Base64编码 */
	private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Uses the standard Base64 alphabet, but inserts a space after every 15 full groups (60
	 * characters).
	 */
	private static String base64Encode(byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);

		// end = len - 3 lets the loop read only complete 3-byte groups. With len 16 it processes i
		// = 0, 3, 6, 9, 12 and leaves i = 15 with one byte.
		int end = len - 3;
		int i = start;
		int n = 0;

		while (i <= end) {
			int d = ((data[i] & 0x0ff) << 16)
					| ((data[i + 1] & 0x0ff) << 8)
					| (data[i + 2] & 0x0ff);

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append(legalChars[(d >> 6) & 63]);
			buf.append(legalChars[d & 63]);

			i += 3;

			if (n++ >= 14) {
				n = 0;
				buf.append(" ");
			}
		}

		// Two leftover bytes give three characters and one '=', and one leftover byte gives two
		// characters and '=='. An exact multiple of 3 adds nothing.
		if (i == start + len - 2) {
			int d = ((data[i] & 0x0ff) << 16)
					| ((data[i + 1] & 255) << 8);

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append(legalChars[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (data[i] & 0x0ff) << 16;

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf.toString();
	}
}
