/*
 * Checks that the language chosen in the menu takes effect at once and is still used after a
 * restart on a device set to Spanish. Switching back then restores the Spanish labels.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.services.LocationService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wtwhost.Dispositivo;

/** The language, chosen in the menu, kept across starts. */
public class IdiomaTest extends Prueba {

	private void elige(int radio) {
		Activity antes = d.actual();
		d.toca(R.id.main_btn_idiomas);
		d.toca(radio);
		// Choosing a language brings up a new MainActivity, so the wait is for a different
		// instance than before.
		hasta(() -> d.actual() != antes && d.actual() instanceof MainActivity);
	}

	@Test
	public void inglesYVueltaAlEspanol() {
		d.arranca(LoginActivity.class);
		d.gps(40.42, -3.70);
		hasta(() -> LocationService.localidad != null);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity);
		assertEquals("Idioma", texto(R.id.main_btn_idiomas));
		elige(R.id.radio_en);
		assertEquals("Language", texto(R.id.main_btn_idiomas));
		// a new process on a device in Spanish
		RuntimeEnvironment.setQualifiers("+es");
		d = new Dispositivo();
		d.arranca(LoginActivity.class);
		assertEquals("Continue without signing up", texto(R.id.login_bt_sinreg));
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity);
		// The main screen is in English too, not only the login screen.
		assertEquals("Town", texto(R.id.main_btn_localizacion));
		elige(R.id.radio_es);
		assertEquals("Idioma", texto(R.id.main_btn_idiomas));
	}
}
