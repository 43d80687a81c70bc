/*
 * Downloads a URL with an HTTP GET into the app's cache directory, naming the file from
 * Encrypt.md5 of the URL plus ".jpg", and reports progress through DownloadEventListener. get
 * builds the same path without checking that the file exists. Both methods are synchronized on the
 * class, so a get waits while a put holds the lock for its whole download.
 */
package com.alsavel.wtwdeveloper.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Clase para descargar archivos
 * 
 * */

public class DownloadUtil {

	/**
	 * These codes are what onError receives.
	 */
	public interface DownloadEventListener {
		int ERROR_MALFORMED_URL = 1;
		int ERROR_IOEXCEPTION = 2;

		/**
		 * max is the content length in bytes, or -1 when it is unknown.
		 */
		public void onStart(int max);

		public void onUpdate(int value);

		public void onFinish();

		public void onError(int code);

	}

	// Put
	public synchronized static void put(String urlString, Context context,
			DownloadEventListener listener) {
		int totalSize = -1;
		FileOutputStream fileOutput = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// A GET sends no body; with output on, the request would go as a POST.
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			File CacheRoot = context.getCacheDir();
			// The same URL always maps to the same file, which is how get finds it.
			File file = new File(CacheRoot, Encrypt.md5(urlString) + ".jpg");
			// Opening the stream truncates any earlier file with this name, so a new put replaces
			// the old download.
			fileOutput = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();
			totalSize = urlConnection.getContentLength();
			// getContentLength gives -1 when the length is not known. A second header lookup is
			// tried, and if it fails to parse the size stays -1.
			if (totalSize == -1) {
				Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
				List<String> headersize = headerFields.get("content-Lenght");

				try {
					totalSize = Integer.parseInt(headersize.get(0));
				} catch (Exception e) {
				}

			}
			if (listener != null)
				listener.onStart(totalSize);
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// onUpdate gets the running total, for example 1024, then 2048, for full buffers.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				if (listener != null)
					listener.onUpdate(downloadedSize);
			}

			// The file is closed before onFinish, so it is complete when the listener hears of it.
			fileOutput.close();
			if (listener != null)
				listener.onFinish();

		} catch (MalformedURLException e) {
			if (listener != null)
				listener.onError(DownloadEventListener.ERROR_MALFORMED_URL);
			e.printStackTrace();
		} catch (IOException e) {
			if (listener != null)
				listener.onError(DownloadEventListener.ERROR_IOEXCEPTION);
			e.printStackTrace();
		} finally {
			// Each close is attempted again here and any exception is swallowed, such as when the
			// failure came before the stream or the connection existed.
			try {
				fileOutput.close();
			} catch (Exception e) {
			}
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
			}
		}
	}

	// Get
	public synchronized static File get(String urlString, Context context) {

		File CacheRoot = context.getCacheDir();
		return new File(CacheRoot, Encrypt.md5(urlString) + ".jpg");
	}
}
