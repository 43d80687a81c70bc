/*
 * Checks that the main screen shows today's and tomorrow's outfits for a guest and for a newly
 * registered user, and that without any town it shows an alert image and then asks for the town by
 * hand. hoyYManana switches day with the two buttons, and muestra compares the screen with the
 * Outfit object held in Configuracion: downloaded image, weather icon names, rounded temperatures
 * and town name.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Meteo;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Today's and tomorrow's outfit for the town, with its weather. */
public class OutfitTest extends Prueba {

	/** Weather ids in the order of their icons m1, m2, ... */
	private static final List<Integer> METEOROS = Arrays.asList(1, 3, 5, 6, 9, 21, 23, 25, 28, 31, 33, 35, 37, 39, 43, 45, 48, 49, 51, 90, 92, 94);

	@Test
	public void invitadoConLocalidadVeHoyYManana() {
		invitado("Sevilla");
		hoyYManana("Sevilla");
	}

	@Test
	public void registradoConLocalidadVeHoyYManana() {
		registra("Londres");
		hoyYManana("Londres");
	}

	@Test
	public void sinLocalidadNoHayOutfitYSePideLaLocalidad() {
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_sinreg);
		// Before any outfit has loaded, the image shows the alert drawable.
		assertEquals(R.drawable.log_alerta, fondo(d.vista(R.id.imageOutfit)));
		// The location service finds nothing here: after its wait the town is asked for by hand.
		assertTrue(d.espera(() -> visible(R.id.localization_et_input), 15000));
		assertEquals(d.actual().getString(R.string.txt_cambiar_localidad_manual), texto(R.id.txt_cambiar_localidad));
	}

	private void hoyYManana(String localidad) {
		muestra(Configuracion.OutfitHoy, localidad);
		d.toca(R.id.btn_outfit_manhana);
		hasta(() -> Configuracion.OutfitManhana != null);
		muestra(Configuracion.OutfitManhana, localidad);
		d.toca(R.id.btn_outfit_hoy);
		muestra(Configuracion.OutfitHoy, localidad);
	}

	/** The outfit's image from the server, its two weather icons, its temperatures and the town. */
	private void muestra(Outfit o, String localidad) {
		// GlobalOutfit is the outfit on screen, and -1 means the image is a downloaded bitmap
		// rather than a resource; both must hold before the weather is read.
		hasta(() -> Configuracion.GlobalOutfit == o && fondo(d.vista(R.id.imageOutfit)) == -1);
		Meteo m = o.getMeteo();
		assertTrue(m.getTempMax() > m.getTempMin());
		// An id's position in METEOROS gives the icon name: the id at index 0 maps to "m1", so an
		// id missing from the list gives "m0" and the check fails.
		assertEquals("m" + (METEOROS.indexOf(m.getIdMeteoro1()) + 1), nombre(fondo(d.vista(R.id.meteoroHoy))));
		assertEquals("m" + (METEOROS.indexOf(m.getIdMeteoro2()) + 1), nombre(fondo(d.vista(R.id.meteoroManhana))));
		// Math.round sets the shown value, so 17.5 shows as "18º" and 17.4 as "17º".
		assertEquals(Math.round(m.getTempMax()) + "º", texto(R.id.temperaturaMax));
		assertEquals(Math.round(m.getTempMin()) + "º", texto(R.id.temperaturaMin));
		assertEquals(localidad, texto(R.id.textoUbicacion));
	}

	/**
	 * Turns a resource id into its entry name, such as "m3", to compare icons by name.
	 */
	private String nombre(int recurso) {
		return d.actual().getResources().getResourceEntryName(recurso);
	}
}
