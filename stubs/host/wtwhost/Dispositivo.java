// Stand-in for the Android device: on Robolectric it does what the system does for the app, and no
// more: it creates, starts, resumes, pauses and destroys the activities the app starts, hands each
// result back to the activity that asked for it, starts and stops the app's services, lets the main
// looper run, reports GPS fixes and draws the screen into a PNG.
package wtwhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class Dispositivo {

	/** An activity on the task stack, with the request that started it. */
	private static class Tarea {
		ActivityController<? extends Activity> controller;
		Activity origen;
		IntentForResult peticion;
		boolean pausada;
	}

	private final List<Tarea> pila = new ArrayList<Tarea>();
	private final Map<String, ServiceController<? extends Service>> servicios = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents for other apps (browser, chooser): the device would hand them to those apps. */
	public final List<Intent> externos = new ArrayList<Intent>();

	public Activity arranca(Class<? extends Activity> clase) {
		Tarea t = new Tarea();
		t.controller = Robolectric.buildActivity(clase).setup();
		pila.add(t);
		corre();
		return actual();
	}

	public Activity actual() {
		return pila.isEmpty() ? null : pila.get(pila.size() - 1).controller.get();
	}

	/** Runs the device until cond holds or the time is up; returns cond's last value. */
	public boolean espera(BooleanSupplier cond, long ms) {
		long fin = System.currentTimeMillis() + ms;
		while (true) {
			corre();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > fin)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** One turn of the device: main looper, finished activities, started activities and services. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void corre() {
		for (int vuelta = 0; vuelta < 50; vuelta++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			boolean cambio = false;
			Application app = RuntimeEnvironment.getApplication();
			IntentForResult nueva = pila.isEmpty() ? null : shadowOf(actual()).getNextStartedActivityForResult();
			if (nueva != null) {
				// An intent with no component is always treated as leaving the app, even when one
				// of the app's own activities would match it; Android resolves such intents
				// through intent filters.
				if (nueva.intent.getComponent() == null) {
					externos.add(nueva.intent);
				} else {
					Tarea t = new Tarea();
					t.origen = actual();
					t.peticion = nueva;
					Tarea abajo = tareaDe(t.origen);
					if (!t.origen.isFinishing() && !abajo.pausada) {
						// The covered activity is only paused and never stopped, whereas Android
						// also stops an activity once another one covers it.
						abajo.controller.pause();
						abajo.pausada = true;
					}
					try {
						Class clase = Class.forName(nueva.intent.getComponent().getClassName());
						t.controller = Robolectric.buildActivity(clase, nueva.intent).setup();
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
					pila.add(t);
				}
				cambio = true;
			}
			for (int i = pila.size() - 1; i >= 0; i--) {
				Tarea t = pila.get(i);
				Activity a = t.controller.get();
				if (!a.isFinishing())
					continue;
				boolean arriba = i == pila.size() - 1;
				pila.remove(i);
				if (!t.pausada)
					t.controller.pause();
				// Here stop and destroy run before the result reaches the caller and before the
				// activity below resumes. Android resumes the activity below first and stops and
				// destroys the finished one afterwards.
				t.controller.stop().destroy();
				if (t.peticion != null && t.peticion.requestCode >= 0 && pila.contains(tareaDe(t.origen)))
					shadowOf(t.origen).receiveResult(t.peticion.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				Tarea debajo = pila.isEmpty() ? null : pila.get(pila.size() - 1);
				if (arriba && debajo != null && debajo.pausada && !actual().isFinishing()) {
					debajo.controller.resume();
					debajo.pausada = false;
				}
				cambio = true;
			}
			Intent servicio = shadowOf(app).getNextStartedService();
			if (servicio != null) {
				String nombre = servicio.getComponent().getClassName();
				if (!servicios.containsKey(nombre)) {
					try {
						ServiceController<? extends Service> sc = Robolectric.buildService((Class) Class.forName(nombre), servicio).create();
						servicios.put(nombre, sc);
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
				}
				// The start id is always 1 here, while Android gives each start request of a
				// service a new id.
				servicios.get(nombre).startCommand(0, 1);
				cambio = true;
			}
			Intent parado = shadowOf(app).getNextStoppedService();
			if (parado != null) {
				ServiceController<? extends Service> sc = servicios.remove(parado.getComponent().getClassName());
				if (sc != null)
					sc.destroy();
				cambio = true;
			}
			if (!cambio)
				return;
		}
	}

	private Tarea tareaDe(Activity a) {
		for (Tarea t : pila)
			if (t.controller.get() == a)
				return t;
		return null;
	}

	/** Taps the view with that id on the showing dialog, else on the top activity. */
	public void toca(int id) {
		View v = vista(id);
		v.performClick();
		corre();
	}

	public View vista(int id) {
		Dialog d = dialogo();
		if (d != null && d.isShowing() && d.findViewById(id) != null)
			return d.findViewById(id);
		return actual().findViewById(id);
	}

	/**
	 * The last dialog showing over the top activity. Dialogs that callbacks still open for
	 * activities no longer on the stack are not on the screen.
	 */
	private Dialog dialogo() {
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		for (int i = dialogos.size() - 1; i >= 0; i--) {
			Context c = dialogos.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (dialogos.get(i).isShowing() && c == actual())
				return dialogos.get(i);
		}
		return null;
	}

	/** The GPS, switched on, reports a fix at lat, lon to the app's listeners. */
	public void gps(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(lat);
		fijo.setLongitude(lon);
		fijo.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fijo);
		corre();
	}

	/** Draws the activities, and the dialog showing over the top one, into a PNG. */
	public File pantalla(String nombre) throws Exception {
		View raiz = actual().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(bmp);
		// from the bottom of the stack up, so a translucent activity shows the one below it
		for (Tarea t : pila)
			t.controller.get().getWindow().getDecorView().draw(lienzo);
		Dialog d = dialogo();
		if (d != null && d.isShowing()) {
			View vd = d.getWindow().getDecorView();
			lienzo.translate((raiz.getWidth() - vd.getWidth()) / 2f, (raiz.getHeight() - vd.getHeight()) / 2f);
			vd.draw(lienzo);
		}
		File f = new File("target", nombre + ".png").getAbsoluteFile();
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
