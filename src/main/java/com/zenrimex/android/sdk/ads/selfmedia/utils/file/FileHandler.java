/*
 * Path helpers: the external storage root as an absolute path, and the extension of the file named
 * at the end of a URL's path.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.file;

import android.net.Uri;
import android.os.Environment;

/**文件路径工具*/
public class FileHandler {

	/**SD卡（外部存储）根目录**/
	public static String getSDRootDIR(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * url中文件名的扩展名（不含“.”，不计参数和锚点）
	 * @return 没有扩展名时返回""
	 */
	public static String getFileExtensionName(String url){
		String path = Uri.parse(url).getPath();
		if(path == null){
			return "";
		}
		// Only the last path segment is searched. For example, "/a.b/file" gives "",
		// "/x/app.tar.gz" gives "gz", and a trailing dot gives "".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if(dot < 0){
			return "";
		}
		return name.substring(dot + 1);
	}

}
