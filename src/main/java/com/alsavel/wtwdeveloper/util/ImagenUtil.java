/*
 * Decodes bitmaps with a power-of-two sample size from calculateInSampleSize, so the result stays
 * at least as big as the requested size. From a file, a first pass reads only the dimensions. From
 * a bitmap, the image is first compressed to PNG bytes and then decoded again.
 */
package com.alsavel.wtwdeveloper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes images sampled down to about the size they are shown at.
 */
public class ImagenUtil {

	/**
	 * Returns a new bitmap, so the caller may recycle the given one.
	 */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality 100 and keeps every pixel. The whole encoded image is held in
		// memory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] datos = out.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
		return BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass decodes only the bounds into outWidth and outHeight, allocating no pixels; its
		// return is null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		// Must be reset, or the second decode would also return only bounds.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps both sides at least as big as asked. A size of 0 or less
	 * keeps the image as it is.
	 */
	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		if (reqWidth > 0 && reqHeight > 0) {
			// Integer division. Example: 1000x800 asked at 200x200. Size 2 gives 500x400 and size
			// 4 gives 250x200, but size 8 would give 125x100, so the result is 4.
			while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

}
