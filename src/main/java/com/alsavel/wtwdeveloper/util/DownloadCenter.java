package com.alsavel.wtwdeveloper.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

/**
 * Clase que controla el numero limite de descargas simultaneas
 * */

public class DownloadCenter {
	/**
	 * The downloads running, then those waiting in order. Finished ones are removed.
	 */
	List<ImgDownload> lista = new LinkedList<ImgDownload>();
	private int maxRunning = 1;

	// Constructor
	public DownloadCenter(int maxSimultDownload) {
		this.maxRunning = maxSimultDownload;
	}

	ImgDownload.CustomDownloadListener cdl = new ImgDownload.CustomDownloadListener() {

		@Override
		public void onStop() {

		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish(Bitmap result) {
			synchronized (this) {
				// Half a second later, on the UI thread like execute, the finished downloads are
				// dropped and the waiting ones start while fewer than maxRunning run.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						for (int i = lista.size() - 1; i >= 0; i--)
							if (lista.get(i).getStatus() == AsyncTask.Status.FINISHED)
								lista.remove(i);

						// ejecutar otras
						for (int i = 0; i < lista.size() && i < maxRunning; i++)
							if (lista.get(i).getStatus() == AsyncTask.Status.PENDING)
								lista.get(i).execute();
					}
				}, 500);
			}
		}
	};

	/**
	 * Expecifica y ejecuta una descarga
	 * 
	 * @param imgD
	 *            descarga
	 * */
	public void execute(ImgDownload imgD) {
		imgD.setDownloadListener(cdl);
		lista.add(imgD);

		// It starts at once while fewer than maxRunning downloads are in the list; otherwise it
		// waits for one to finish.
		if (lista.size() <= maxRunning) {
			imgD.execute();
		}
	}

	/**
	 * Detiene las descargas actuales y no ejecuta mas
	 * */
	public void stop() {
		for (ImgDownload img : lista) {
			img.Stop();
		}
	}

}
