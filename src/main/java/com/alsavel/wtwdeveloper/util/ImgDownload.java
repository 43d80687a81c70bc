package com.alsavel.wtwdeveloper.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Descarga una imagen dada la url
 * 
 * */
public class ImgDownload extends AsyncTask<Object, Object, Object> {

	private String requestUrl;
	private CustomDownloadListener dl;
	private CustomDownloadListener dl2;
	private ImageView view;
	private Activity actividad;
	private Bitmap pic;
	private Bitmap decodedPic;
	private Bitmap returnedBitmap;
	private boolean downloading = false;
	private boolean stop = false;
	private boolean bounds;
	private int x;
	private int y;

	/**
	 * Permite establecer un listener
	 * 
	 * @param listener
	 *            listener
	 * */
	public void setDownloadListener2(CustomDownloadListener listener) {
		this.dl2 = listener;
	}

	/**
	 * Establece un listener
	 * 
	 * @param listener
	 *            listener
	 * */
	public void setDownloadListener(CustomDownloadListener listener) {
		this.dl = listener;
	}

	public ImgDownload(Activity act, String requestUrl, ImageView view) {
		this.requestUrl = requestUrl;
		this.view = view;
		this.actividad = act;
		bounds = false;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	/**
	 * devuelve el imageView asociado a la descarga
	 * 
	 * @return view ImageView de la descarga
	 * */
	public ImageView getView() {
		return view;
	}

	/**
	 * Method to stop the running AsyncTask
	 * */
	public void Stop() {
		if (dl != null) {
			dl.onStop();
		}
		// onStop fires first. If the task has not yet completed, AsyncTask calls onCancelled
		// instead of onPostExecute, so no onFinish follows.
		cancel(true);
		stop = true;
	}

	/**
	 * Define el alto y ancho de la imagen
	 * 
	 * @param x
	 *            ancho
	 * @param y
	 *            alto
	 * */
	public void setBounds(int x, int y) {
		// x and y go to the server with every request, whether or not bounds are set; they are 0
		// if never set.
		this.x = x;
		this.y = y;
		bounds = true;
	}

	/**
	 * Limpia las definiciones de tamaño previamente establecidas
	 * */
	public void clearBounds() {
		bounds = false;
	}

	/**
	 * Notifica el inicio de la descarga y la marca como en curso
	 * */
	@Override
	protected void onPreExecute() {
		if (dl != null) {
			dl.onStart();
		}
		downloading = true;
		super.onPreExecute();
	}

	/**
	 * Libera las imagenes que aun no se han entregado
	 * */
	@Override
	protected void finalize() throws Throwable {
		if (pic != null) {
			pic.recycle();
			if (decodedPic != null)
				decodedPic.recycle();
		}
		super.finalize();
	}

	/**
	 * Ejecuta la descarga en segundo plano
	 * */
	@Override
	protected Object doInBackground(Object... objects) {

		try {

			URL url = null;

			System.gc();
			// requestUrl is appended as given. For example, "a.jpg" with 100 by 50 gives
			// "/imagen.php?url=a.jpg&x=100&y=50".
			url = new URL(Configuracion.getURLServer()
					+ "/imagen.php?url=" + requestUrl + "&x=" + x + "&y=" + y);

			URLConnection conn = url.openConnection();

			pic = BitmapFactory.decodeStream(conn.getInputStream());
			// With bounds, the full-size picture is recycled once it is resampled, so only
			// decodedPic is kept. Otherwise pic is kept.
			if (bounds) {
				decodedPic = ImagenUtil.decodeSampledBitmapFromBitmap(pic, x,
						y);
				pic.recycle();
				pic = null;
			}
			if (conn.getInputStream().markSupported())
				conn.getInputStream().reset();

		} catch (IOException e) {
			// An IOException leads to one repeat of the same request. A second failure is only
			// logged and leaves no picture.
			try {
				System.gc();

				URL url = new URL(Configuracion.getURLServer()
						+ "/imagen.php?url=" + requestUrl + "&x=" + x + "&y="
						+ y);

				URLConnection conn = url.openConnection();

				pic = BitmapFactory.decodeStream(conn.getInputStream());
				if (bounds) {
					decodedPic = ImagenUtil.decodeSampledBitmapFromBitmap(pic,
							x, y);
					pic.recycle();
					pic = null;
				}
				if (conn.getInputStream().markSupported())
					conn.getInputStream().reset();
			} catch (Exception e2) {
				Log.i("DOWNLOADINGGG", e2.toString());
			}

		} catch (Exception e) {
			Log.i("DOWNLOADING", e.toString());
			// Any other exception also gets exactly one repeat, after it is logged.
			try {
				System.gc();

				URL url = new URL(Configuracion.getURLServer()
						+ "/imagen.php?url=" + requestUrl + "&x=" + x + "&y="
						+ y);

				URLConnection conn = url.openConnection();

				pic = BitmapFactory.decodeStream(conn.getInputStream());
				if (bounds) {
					decodedPic = ImagenUtil.decodeSampledBitmapFromBitmap(pic,
							x, y);
					pic.recycle();
					pic = null;
				}
				if (conn.getInputStream().markSupported())
					conn.getInputStream().reset();
			} catch (Exception e2) {
				Log.i("DOWNLOADINGG", e2.toString());
			}
		} finally {
			System.gc();
		}

		return null;
	}

	/**
	 * Verifica si la actividad esta en proceso de descarga
	 * 
	 * @return true si se encuentra descargando, false en cualquier otro caso
	 * */
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * Ejecuta las actividades necesarias al terminar la descarga
	 * */
	@Override
	protected void onPostExecute(Object o) {
		// After Stop no image is shown, but the listeners below still run.
		if (!stop)
			actividad.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (view != null) {

						view.setImageResource(R.color.transparente);
						if (view.getAnimation() != null)
							view.getAnimation().cancel();
						view.startAnimation(AnimationUtils.loadAnimation(actividad, R.anim.pop_up));
						// The bitmap goes into the view when the animation starts, not when it
						// ends.
						view.getAnimation().setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

								view.refreshDrawableState();
								view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
								view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
								if (bounds) {
									view.setImageBitmap(decodedPic);
									// The bitmap now belongs to the view. The field is cleared so
									// finalize does not recycle a bitmap that is still shown.
									returnedBitmap = decodedPic;
									decodedPic = null;
								} else {
									view.setImageBitmap(pic);
									returnedBitmap = pic;
									pic = null;
								}

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}
						});

					}
					System.gc();
					downloading = false;
				}
			});
		// The animation starts later, so the listeners get the bitmap it will hand to the view.
		returnedBitmap = bounds ? decodedPic : pic;
		if (dl != null) {
			dl.onFinish(returnedBitmap);
		}
		if (dl2 != null) {
			dl2.onFinish(returnedBitmap);
		}
	}

	/**
	 * Listener para la descarga
	 * */
	public interface CustomDownloadListener {
		public void onStart();

		public void onFinish(Bitmap resulBitmap);

		public void onStop();
	}

}
