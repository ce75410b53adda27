/*
 * Bitmap helpers that decode a bitmap from a file path or from the app's assets, wrap an asset
 * bitmap in a drawable whose target density is scaled from the configured screen density, and turn
 * the configured push theme color into an opaque color. The loaders return null on failure instead
 * of throwing.
 */
package com.garlavo.jp.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.garlavo.jp.storage.AppConfig;
import com.garlavo.jp.storage.PrefsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class BitmapUtils
{

	private static Map cache = new HashMap();
	private static Map resourceCache = new HashMap();

	/**
	 * Rebuilds the color from its red, green and blue bytes, so any alpha in the stored value is
	 * dropped and the result is fully opaque; for example 0x80336699 gives rgb(51, 102, 153).
	 */
	public static int getThemeColor() {
		return Color.rgb(splitThemeColor()[0], splitThemeColor()[1],
				splitThemeColor()[2]);
	}
	
	/**
	 * Returns null for an empty path, a missing file, data BitmapFactory cannot decode, or any
	 * exception while reading; the finally block closes the stream whenever it was opened.
	 */
	public static Bitmap loadBitmapFile(String filePath)
	{
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(filePath)) {
			return bitmap;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return bitmap;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return bitmap;
			}
		} catch (Exception ignore) {
			// 读取失败时返回null
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
		return bitmap;
	}

	public static Drawable createBitmapDrawable(Context context, String bitmapPath)
	{
		BitmapDrawable result = new BitmapDrawable(
				loadAssetBitmap(context, bitmapPath)
				);
				PrefsStore.setContext(context);
				int densityDpi = AppConfig.getDensityDpi();
				// Target density is densityDpi squared over DENSITY_HIGH (240): 480 gives scale 2.0
				// and density 960; 240 stays 240.
				float scale = 1.0F * densityDpi / DisplayMetrics.DENSITY_HIGH;
				result.setTargetDensity((int) (scale * densityDpi));
				return result;
	}

	/**
	 * An IOException, such as a missing asset, is printed and null is returned; data that cannot
	 * be decoded also yields null.
	 */
	public static Bitmap loadAssetBitmap(Context context, String bitmapPath) {
		AssetManager assetmgr = context.getAssets();
		Bitmap bitmap = null;
		try
		{
			InputStream is = assetmgr.open(bitmapPath);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Unpacks the packed 0xRRGGBB theme color into {red, green, blue}, each 0..255, by masking out
	 * one byte per channel and shifting it down.
	 */
	private static int[] splitThemeColor() {
		int retColor[] = new int[3];
		int themeColor = AppConfig.getPushThemeColor();
		retColor[0] = (0xff0000 & themeColor) >> 16;
		retColor[1] = (0xff00 & themeColor) >> 8;
		retColor[2] = themeColor & 0xff;
		return retColor;
	}

}
