/*
 * Turns a nine-patch image in assets, still carrying its one-pixel marker border, into a bitmap
 * with a nine-patch chunk. loadNinePatch scans the top and left borders for changes in pixel value
 * to build the divisions. setPatchRegions reads the bottom and right borders into the padding
 * fields; the border is then cropped off and the chunk attached by reflection. getPadding reads
 * those padding fields back.
 */
package com.garlavo.jp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchUtils {

	
	/**
	 * Reads four bytes at offset as a little-endian int, lowest byte first.
	 */
	private static int readLeInt(byte[] bytes, int offset) {
	    return ((bytes[offset + 0] & 0xff) << 0) |
	        ((bytes[offset + 1] & 0xff) << 8) |
	        ((bytes[offset + 2] & 0xff) << 16) |
	        ((bytes[offset + 3] & 0xff) << 24);
	}

	/**
	 * The image must be at least 3 pixels on each side so each border scan has one or more pixels.
	 * I/O and reflection errors are thrown to the caller.
	 */
	public static Bitmap loadNinePatch(Context context, String fileName) 
	throws IOException, IllegalAccessException, NoSuchFieldException {

		//从assets读取图片
		InputStream fis = context.getAssets().open(fileName);
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		fis.close();
		int w = bitmap.getWidth(), h = bitmap.getHeight();

		//创建一个ByteArrayOutputStream对象
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//预留32字节的chunk头部
		for (int i = 0; i < 32; i++) {
			baos.write(0);
		}

		boolean startsBlack = false, endsBlack = false;

		//获取上边的线条
		int[] buffer = new int[w - 2];
		// Reads the top border row without its two corner pixels, so buffer index 0 is image
		// column 1.
		bitmap.getPixels(buffer, 0, w, 1, 0, w - 2, 1);
		if (buffer[0] == Color.BLACK)
			startsBlack = true;
		if (buffer[buffer.length - 1] == Color.BLACK)
			endsBlack = true;

		int tempLine = 0;
		int horCount = 0;
		// Writes each index where the pixel value changes, starting from 0 so a black first pixel
		// counts as a change at 0. Example: an 8-pixel row [0,0,B,B,B,B,0,0] writes 2 and 6,
		// giving horCount 2.
		for (int pos = 0; pos < buffer.length; pos++) {
			if (tempLine != buffer[pos]) {
				horCount++;
				writeLeInt(baos, pos);
				tempLine = buffer[pos];
			}
		}
		// A black run that reaches the row end has no closing change, so the row length is written
		// as its end.
		if (endsBlack) {
			horCount++;
			writeLeInt(baos, buffer.length);
		}
		// Divisions split the row into count+1 pieces, minus one for each end that is black.
		// Above, horColors is 3; for [B,B,0,0,0,0,0,0] the writes are 0 and 2, and it drops to 2.
		int horColors = horCount + 1;

		if (startsBlack)
			horColors--;
		if (endsBlack)
			horColors--;

		//获取左边的线条
		buffer = new int[h - 2];
		// The same scan runs down the left border column without its corners, appending the
		// vertical divisions after the horizontal ones.
		bitmap.getPixels(buffer, 0, 1, 0, 1, 1, h - 2);

		startsBlack = buffer[0] == Color.BLACK;
		endsBlack = buffer[buffer.length - 1] == Color.BLACK;

		tempLine = 0;
		int verCount = 0;
		for (int pos = 0; pos < buffer.length; pos++) {
			if (tempLine != buffer[pos]) {
				verCount++;
				writeLeInt(baos, pos);
				tempLine = buffer[pos];
			}
		}
		if (endsBlack) {
			verCount++;
			writeLeInt(baos, buffer.length);
		}
		int verColors = verCount + 1;

		if (startsBlack)
			verColors--;
		if (endsBlack)
			verColors--;

		// Writes the value 1 once per cell of the horColors by verColors grid.
		for (int i = 0, size = horColors * verColors; i < size; i++) {
			writeLeInt(baos, 1);
		}

		byte[] chunk = baos.toByteArray();
		// Fills the single-byte header fields; counts above 255 keep only their low 8 bits.
		chunk[0] = 0x01;
		chunk[1] = (byte) horCount;
		chunk[2] = (byte) verCount;
		chunk[3] = (byte) (verColors * horColors);

		// Runs on the uncropped bitmap, because the padding markers sit in the border that the
		// crop below removes.
		setPatchRegions(bitmap, chunk);

		// If the platform rejects the chunk, the bitmap is returned uncropped, border included.
		if (NinePatch.isNinePatchChunk(chunk)) {
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
			bitmap.recycle();
			bitmap = newBitmap;

			// Stores the chunk in Bitmap's private mNinePatchChunk field; without that field,
			// NoSuchFieldException reaches the caller.
			Field ninePatchChunk = bitmap.getClass().getDeclaredField("mNinePatchChunk");
			ninePatchChunk.setAccessible(true);
			ninePatchChunk.set(bitmap, chunk);
		}
		return bitmap;
	}

	/**
	 * Offset 12 gets the index of the first black pixel in the bottom border, and 16 gets the
	 * distance from the last black pixel to the row end; offsets 20 and 24 get the same for the
	 * right column. Example: an 8-pixel row black from 2 to 5 gives 2 and 8 - 5 - 1 = 2. A border
	 * without black leaves its fields zero.
	 */
	private static void setPatchRegions(Bitmap bitmap, byte[] chunk) {
		int[] buffer = new int[bitmap.getWidth() - 2];
		bitmap.getPixels(buffer, 0, buffer.length, 1, bitmap.getHeight() - 1, buffer.length, 1);

		for (int i = 0; i < buffer.length; i++) {
			if (Color.BLACK == buffer[i]) {
				writeLeIntAt(chunk, 12, i);
				break;
			}
		}
		for (int i = buffer.length - 1; i >= 0; i--) {
			if (Color.BLACK == buffer[i]) {
				writeLeIntAt(chunk, 16, buffer.length - i - 1);
				break;
			}
		}
		buffer = new int[bitmap.getHeight() - 2];
		bitmap.getPixels(buffer, 0, 1, bitmap.getWidth() - 1, 1, 1, buffer.length);
		for (int i = 0; i < buffer.length; i++) {
			if (Color.BLACK == buffer[i]) {
				writeLeIntAt(chunk, 20, i);
				break;
			}
		}
		for (int i = buffer.length - 1; i >= 0; i--) {
			if (Color.BLACK == buffer[i]) {
				writeLeIntAt(chunk, 24, buffer.length - i - 1);
				break;
			}
		}
	}

	/**
	 * Appends value as four little-endian bytes, the layout readLeInt expects.
	 */
	private static void writeLeInt(OutputStream out, int value) throws IOException {
		out.write((value >> 0) & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);
	}

	/**
	 * Overwrites four bytes at offset in place, little-endian.
	 */
	private static void writeLeIntAt(byte[] bytes, int offset, int value) {
	    bytes[offset + 0] = (byte) ((value >> 0) & 0xff);
	    bytes[offset + 1] = (byte) ((value >> 8) & 0xff);
	    bytes[offset + 2] = (byte) ((value >> 16) & 0xff);
	    bytes[offset + 3] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * Copies chunk bytes 12 to 27 into outRect as left, right, top and bottom.
	 */
	public static void getPadding(byte[] chunk, Rect outRect) {
		outRect.left = readLeInt(chunk, 12);
		outRect.right = readLeInt(chunk, 16);
		outRect.top = readLeInt(chunk, 20);
		outRect.bottom = readLeInt(chunk, 24);
	}
}
