package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.services.LocationService;

import org.junit.Test;

/** Job 13: the town found by GPS, the geocoder and the server. */
public class UbicacionTest extends Prueba {

	@Test
	public void gpsGeocoderYServidorDanLaLocalidad() {
		d.arranca(LoginActivity.class);
		d.gps(37.40, -5.99);
		hasta(() -> LocationService.localidad != null);
		assertEquals("4", LocationService.localidad.getIdLocalidad());
		assertEquals("4", Configuracion.getLocalidadIdSinRegistro());
		assertEquals("Sevilla", Configuracion.getLocalidadNombreSinRegistro());
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity && Configuracion.OutfitHoy != null);
		assertEquals("Sevilla", texto(R.id.textoUbicacion));
	}
}
