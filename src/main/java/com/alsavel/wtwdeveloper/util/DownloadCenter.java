package com.alsavel.wtwdeveloper.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

/**
 * Clase que controla el numero limite de descargas simultaneas
 * */

public class DownloadCenter {
	/**
	 * The head of the list is the download to run next. Entries are removed only from the front.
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
				Thread t = (new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waits half a second before dropping the finished download and trying
							// the next one.
							Thread.sleep(500);
						} catch (Exception e) {

						}
						// Assumes the finished download is the head of the list.
						lista.remove(0);

						// ejecutar otras
						if (lista.size() >= maxRunning
								&& lista.get(0).getStatus() != AsyncTask.Status.RUNNING
								&& lista.get(0).getStatus() != AsyncTask.Status.FINISHED) {
							lista.get(0).execute();
						}
					}
				}));
				t.start();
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

		// The head starts only when the list has at least maxRunning entries and the head is
		// neither running nor finished. With maxRunning 3, nothing starts until the third call.
		if (lista.size() >= maxRunning
				&& lista.get(0).getStatus() != AsyncTask.Status.RUNNING
				&& lista.get(0).getStatus() != AsyncTask.Status.FINISHED) {
			lista.get(0).execute();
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
