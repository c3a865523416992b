/*
 * Loads images downsampled to a side limit, shrinks bitmaps toward a JPEG size limit, and encodes
 * bitmaps as Base64 JPEG; all JPEG sizes come from one shared encoder at quality 90.
 */
package com.melvalix.mobileapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片压缩与编码
 */
public class ImageTools {

	/**
	 * 按边长上限缩小读入图片
	 */
	public static Bitmap compressImage(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot read image " + path);
		}
		int sample = 1;
		// Sample sizes are powers of two: a 4000 x 3000 image with maxSide 1000 tries 1 and 2,
		// then stops at 4, since 4000 / 4 = 1000.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩小图片，使其 JPEG 大小不超过 maxSizeKb
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxSizeKb) {
		double sizeKb = jpegBytes(bitmap).length / 1024.0;
		if (sizeKb <= maxSizeKb) {
			return bitmap;
		}
		// Both sides are divided by the square root of the size ratio, which shrinks the pixel
		// count by that ratio: 400 KB against 100 KB gives scale 2.
		double scale = Math.sqrt(sizeKb / maxSizeKb);
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
	}

	public static String bitmapTobase64Bytes(Bitmap bitmap) {
		return Base64.encodeToString(jpegBytes(bitmap), Base64.NO_WRAP);
	}

	private static byte[] jpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
