/*
 * Base class of the app's Robolectric tests. inicio starts Server, resets the static fields of
 * Configuracion and LocationService and makes a new Dispositivo in d; fin waits for the AsyncTask
 * pool to drain. The helpers build on d: hasta wraps d.espera with a 10 s limit and fails on
 * timeout, pide turns a controller's callback into a return value, and invitado and registra bring
 * the app to the main screen with today's outfit loaded. The rest read views: texts, backgrounds,
 * child counts, toasts, and a synthetic swipe.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.controller.LocalidadController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.services.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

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

	/**
	 * Some tests replace it during the test to start again in the same process; the helpers always
	 * read the current field.
	 */
	protected Dispositivo d;

	@Before
	public void inicio() {
		Server.start();
		// Static fields outlive a test, so each is cleared; otherwise waits such as OutfitHoy !=
		// null would be met by the previous test's value.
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
		// Cleared so a value set during this test does not carry into the next.
		System.clearProperty("wtwserver.rechaza");
		// A non-null town, so work still waiting for a location can go on and end here rather than
		// during the next test.
		LocationService.localidad = new Localidad("0", "");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 300 polls of 50 ms, 15 s in all; after that the next test starts anyway.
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
		// Null when no toast was shown or it has no view of its own, so assertions then compare
		// against null.
		if (t == null || t.getView() == null)
			return null;
		return ((TextView) t.getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	/** Sends a request through the app's own controllers and waits for its answer. */
	protected <T> T pide(Consumer<CallbackParser<T>> peticion) {
		// Only the first success is kept; onQueryFalse and onFailure record nothing, so such
		// answers end in the 10 s timeout of hasta.
		final List<T> res = new ArrayList<T>();
		peticion.accept(new CallbackParser<T>() {
			public void onQueryTrue(T t) {
				res.add(t);
			}

			public void onQueryFalse() {
			}

			public void onFailure(Exception e) {
			}
		});
		hasta(() -> !res.isEmpty());
		return res.get(0);
	}

	/** The server's town of that name, as LocationService stores it. */
	protected Localidad localidad(String nombre) {
		// The explicit type argument fixes T for the lambda; the first match of the filter is
		// taken, so the name should come first among matching towns.
		return this.<List<Localidad>>pide(c -> new LocalidadController().getLocalidadFiltro(nombre, c)).get(0);
	}

	/** Enters without registering, in the town the location service found; waits for today's outfit. */
	protected void invitado(String localidad) {
		d.arranca(LoginActivity.class);
		// Set after the login screen starts and before the entry tap, so the main screen starts
		// with this town already known.
		LocationService.localidad = localidad(localidad);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity && Configuracion.OutfitHoy != null);
	}

	/**
	 * Registers a new user on the login popup, in the town the location service found; waits for
	 * today's outfit and taps away the help a new user is shown.
	 */
	protected void registra(String localidad) {
		d.arranca(LoginActivity.class);
		LocationService.localidad = localidad(localidad);
		d.toca(R.id.login_bt_reg);
		// A nanoTime address makes a new account each run, so registering never meets an existing
		// user.
		escribe(R.id.popup_login_et_user, "u" + System.nanoTime() + "@wtw.es");
		escribe(R.id.popup_login_et_pass, "clave");
		escribe(R.id.popup_login_et_pass_rep, "clave");
		d.toca(R.id.popup_login_bt_entrar);
		hasta(() -> d.actual() instanceof MainActivity && Configuracion.OutfitHoy != null);
		// A new user's help layer covers the screen; clicking it closes it, and corre runs the
		// work that queues.
		d.vista(R.id.body).findViewById(R.id.layout_ayuda).performClick();
		d.corre();
	}

	/** Swipes a finger right or left over the view, as the nearest view listening for touches gets it. */
	protected void desliza(int id, boolean derecha) {
		View v = d.vista(id);
		// Climbs to the nearest ancestor holding a touch listener, the view that handles the
		// swipe.
		while (shadowOf(v).getOnTouchListener() == null)
			v = (View) v.getParent();
		long t = SystemClock.uptimeMillis();
		// Three events 50 ms apart: down, move, up at y 100; a right swipe runs x 20, 170, 320 and
		// a left one 320, 170, 20.
		for (int i = 0; i < 3; i++)
			shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, derecha ? 20 + 150 * i : 320 - 150 * i, 100, 0));
		d.corre();
	}

	/** The drawable resource a view's background, or an ImageView's image, was made from (-1: a bitmap). */
	protected int fondo(View v) {
		// Robolectric gives -1 for a drawable not made from a resource, which is how the tests
		// recognise a downloaded image.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	protected int filas(int id) {
		return ((ViewGroup) d.vista(id)).getChildCount();
	}

	protected String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	protected void escribe(int id, String texto) {
		((TextView) d.vista(id)).setText(texto);
	}

	protected boolean visible(int id) {
		View v = d.vista(id);
		// isShown also needs every parent visible, so a view inside a hidden layout counts as not
		// visible.
		return v != null && v.isShown();
	}

	protected String texto(int id) {
		return ((TextView) d.vista(id)).getText().toString();
	}
}
