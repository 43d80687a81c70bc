package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.services.LocationService;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import wtwhost.Dispositivo;
import wtwserver.Server;

/**
 * Base of the tests: the server replacement running, a new device, and the app's static state as
 * at a fresh start of its process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class Prueba {

	protected Dispositivo d;

	@Before
	public void inicio() {
		Server.start();
		Configuracion.currentUsuario = null;
		Configuracion.OutfitHoy = null;
		Configuracion.OutfitManhana = null;
		Configuracion.GlobalOutfit = null;
		Configuracion.verOutfitActual = null;
		Configuracion.esOutfitHoy = true;
		LocationService.localidad = null;
		d = new Dispositivo();
	}

	/**
	 * The app's background work started by this test (requests, the 10 s wait for a location)
	 * ends before the next test, so that its results don't reach the next test's screens.
	 */
	@After
	public void fin() throws InterruptedException {
		LocationService.localidad = new Localidad("0", "");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 300 && pool.getActiveCount() > 0; i++)
			Thread.sleep(50);
	}

	/** Runs the device until the condition holds, failing after 10 s. */
	protected void hasta(java.util.function.BooleanSupplier cond) {
		assertTrue(d.espera(cond, 10000));
	}

	/** Text of the last toast (the app's toasts carry their own view). */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null)
			return null;
		return ((TextView) t.getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	protected void escribe(int id, String texto) {
		((TextView) d.vista(id)).setText(texto);
	}

	protected boolean visible(int id) {
		View v = d.vista(id);
		return v != null && v.isShown();
	}

	protected String texto(int id) {
		return ((TextView) d.vista(id)).getText().toString();
	}
}
