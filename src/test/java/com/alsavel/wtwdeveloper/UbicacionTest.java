/*
 * Checks how the user's town is found on the simulated device. A GPS fix should give the town id
 * and name kept for an unregistered user, and that name should show on the main screen. A town the
 * server refuses to save should send a registered user to manual entry.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.services.LocationService;

import org.junit.Test;

/** The town found by GPS, the geocoder and the server. */
public class UbicacionTest extends Prueba {

	@Test
	public void gpsGeocoderYServidorDanLaLocalidad() {
		d.arranca(LoginActivity.class);
		// The server's geocoder answers with the town in datos.json nearest this fix, which should
		// be id 4, Sevilla.
		d.gps(37.40, -5.99);
		hasta(() -> LocationService.localidad != null);
		assertEquals("4", LocationService.localidad.getIdLocalidad());
		assertEquals("4", Configuracion.getLocalidadIdSinRegistro());
		assertEquals("Sevilla", Configuracion.getLocalidadNombreSinRegistro());
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity && Configuracion.OutfitHoy != null);
		assertEquals("Sevilla", texto(R.id.textoUbicacion));
	}

	@Test
	public void siElServidorNoGuardaLaLocalidadHalladaSePideAMano() {
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_reg);
		// The name is new on every run, because the server refuses to register a name that is
		// already taken.
		escribe(R.id.popup_login_et_user, "u" + System.nanoTime() + "@wtw.es");
		escribe(R.id.popup_login_et_pass, "clave");
		escribe(R.id.popup_login_et_pass_rep, "clave");
		d.toca(R.id.popup_login_bt_entrar);
		hasta(() -> d.actual() instanceof MainActivity);
		// Found while the outfit screen waits for it, and refused by the server.
		System.setProperty("wtwserver.rechaza", "usuario.php/setLocalidad");
		// The property is set only after registering, so the registration calls still go through
		// and only setLocalidad is refused.
		LocationService.localidad = localidad("Sevilla");
		hasta(() -> visible(R.id.localization_et_input));
		assertEquals(d.actual().getString(R.string.txt_cambiar_localidad_manual), texto(R.id.txt_cambiar_localidad));
	}
}
