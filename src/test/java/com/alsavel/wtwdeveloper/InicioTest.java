/*
 * Checks the login screen of a process with no session and the guest path from it. All three entry
 * buttons must show with the loading layer hidden, and entering without registering must reach
 * MainActivity as user id 0, whose like sticker answers with the not-logged-in toast.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.services.LocationService;

import org.junit.Test;

/** The start, and entering without registering. */
public class InicioTest extends Prueba {

	@Test
	public void sinSesionMuestraLosTresBotones() {
		d.arranca(LoginActivity.class);
		assertEquals(LoginActivity.class, d.actual().getClass());
		assertTrue(visible(R.id.login_bt_contu));
		assertTrue(visible(R.id.login_bt_reg));
		assertTrue(visible(R.id.login_bt_sinreg));
		assertEquals(View.GONE, d.vista(R.id.layout_loading).getVisibility());
	}

	@Test
	public void invitadoEntraYLosStickersPidenLogin() {
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity);
		// A guest still gets a current user, with id 0; it is read without a null check, so a
		// missing user ends this test with an exception.
		assertEquals(0, com.alsavel.wtwdeveloper.configuracion.Configuracion.currentUsuario.getIdUsuario());
		// the town the location service finds
		LocationService.localidad = new Localidad("1", "Madrid");
		hasta(() -> Configuracion.GlobalOutfit != null);
		d.toca(R.id.btn_outfit_megusta);
		assertEquals(d.actual().getString(R.string.error_no_logueado), toast());
	}
}
