/*
 * Loads a PNG from the app's assets into a BitmapDrawable, turning a missing asset or an
 * undecodable bitmap into null.
 */
package com.zenrimex.android.sdk.ads.selfmedia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets读取图片资源
 */
public class ResFactory {

	/**
	 * 读取assets中的name.png，不存在或无法解码时返回null
	 */
	public static Drawable getDrawableByAssets(String name, Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open(name + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every exit path; a close failure is only printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
