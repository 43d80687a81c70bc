/*
 * Writes a bitmap as a JPEG at quality 100 into the app's cache directory under the given file
 * name, logging the target path first.
 */
package com.alsavel.wtwdeveloper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CacheUtil {

	/**
	 * Agrega un archivo al Cache
	 * */
	public static void add(Bitmap pic, String filename, Context c) {

		File cDir = c.getCacheDir();
		File tempFile = new File(cDir.getPath() + "/" + filename);
		Log.i("Cache", tempFile.toString());
		// An existing file of that name is never overwritten, so a later bitmap sent with the same
		// name leaves the first one cached.
		if (!tempFile.exists())
			try {
				OutputStream outStream = new FileOutputStream(tempFile);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A part-written file would be kept for good, so it goes.
				tempFile.delete();
			}

	}

	@SuppressWarnings("unused")
	static void get(String filename) {

	}

	@SuppressWarnings("unused")
	static void clear() {

	}

}
