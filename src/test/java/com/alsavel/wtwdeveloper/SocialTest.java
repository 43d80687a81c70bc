/*
 * Exercises signing in and sharing through RedSocial, whose dialog responde answers: an account
 * name typed in signs in, then the positive or negative button is pressed. Sign-in tests check
 * that the user's clave is the network name and its nombre the account, that an open session signs
 * the next start in by itself, and that exit ends it. Share tests compare the last text in
 * RedSocial.publicados with the expected string, or check that nothing was added. Each test sets
 * LocationService.localidad first, so outfits load without waiting for a location.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.services.LocationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.social.RedSocial;
import wtwhost.Dispositivo;

/** Sign in with Facebook or Twitter, start with an open social session, and share. */
public class SocialTest extends Prueba {

	/** Answers the stand-in's dialog: with an account name (null: none) it signs in, then ok or cancel. */
	private void responde(String cuenta, boolean ok) {
		// Always the latest dialog, so each call answers whatever the previous tap opened.
		AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(a.isShowing());
		if (cuenta != null)
			((EditText) ((FrameLayout) a.findViewById(android.R.id.custom)).getChildAt(0)).setText(cuenta);
		a.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the button queued before the next call looks for a dialog.
		d.corre();
	}

	private String ultimo() {
		// Expects at least one text to have been published.
		return RedSocial.publicados.get(RedSocial.publicados.size() - 1);
	}

	/** Taps share, then the network's button, on the screen showing. */
	private void comparte(int red) {
		hasta(() -> d.vista(R.id.btn_outfit_compartir) != null || d.vista(R.id.bt_compartir_prenda) != null);
		// The outfit's button is chosen when both are present.
		d.toca(d.vista(R.id.btn_outfit_compartir) != null ? R.id.btn_outfit_compartir : R.id.bt_compartir_prenda);
		d.toca(red);
	}

	@Test
	public void entraConFacebookRetomaLaSesionYSale() {
		// A nanoTime account is new each run, so the first sign-in makes a user and the later one
		// must find that same user.
		String cuenta = "fb" + System.nanoTime();
		LocationService.localidad = new Localidad("1", "Madrid");
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_contu);
		d.toca(R.id.popup_login_bt_face);
		responde(cuenta, true);
		hasta(() -> d.actual() instanceof MainActivity);
		Usuario u = Configuracion.currentUsuario;
		assertEquals("facebook", u.getClave());
		assertEquals(cuenta, u.getNombre());
		// The layout for signing in is gone once a user is in.
		assertEquals(View.GONE, d.vista(R.id.accessLayout_login).getVisibility());

		// a new start, same process: the open session signs in by itself
		Configuracion.currentUsuario = null;
		d = new Dispositivo();
		d.arranca(LoginActivity.class);
		hasta(() -> d.actual() instanceof MainActivity);
		assertEquals(u.getIdUsuario(), Configuracion.currentUsuario.getIdUsuario());

		// exit closes it: the next start shows the login screen; the same account gives the same user
		d.toca(R.id.main_btn_salir);
		d = new Dispositivo();
		d.arranca(LoginActivity.class);
		// Waits 2 s to show the login screen stays; espera returning false is the expected outcome
		// here.
		assertFalse(d.espera(() -> d.actual() instanceof MainActivity, 2000));
		d.toca(R.id.login_bt_contu);
		d.toca(R.id.popup_login_bt_face);
		responde(cuenta, true);
		hasta(() -> d.actual() instanceof MainActivity);
		assertEquals(u.getIdUsuario(), Configuracion.currentUsuario.getIdUsuario());
	}

	@Test
	public void invitadoEntraConTwitterTrasCancelar() {
		String cuenta = "tw" + System.nanoTime();
		LocationService.localidad = new Localidad("1", "Madrid");
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_contu);
		d.toca(R.id.popup_login_bt_twitter);
		// Cancelling without an account leaves the login screen with no loading layer.
		responde(null, false);
		assertTrue(d.actual() instanceof LoginActivity);
		assertEquals(View.GONE, d.vista(R.id.layout_loading).getVisibility());

		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity);
		d.toca(R.id.main_btn_login_contu);
		d.toca(R.id.popup_login_bt_twitter);
		responde(cuenta, true);
		// The guest's id 0 turns positive once the server accepts the new user.
		hasta(() -> Configuracion.currentUsuario.getIdUsuario() > 0);
		assertEquals("twitter", Configuracion.currentUsuario.getClave());
		assertEquals(cuenta, Configuracion.currentUsuario.getNombre());
		// Both layouts are awaited, so the no-login one is gone too before the check below.
		hasta(() -> d.actual() instanceof MainActivity && d.vista(R.id.accessLayout_login) != null
				&& d.vista(R.id.accessLayout_nologin).getVisibility() == View.GONE);
		assertEquals(View.GONE, d.vista(R.id.accessLayout_login).getVisibility());
	}

	@Test
	public void compartirOutfitDelDiaYPrenda() {
		LocationService.localidad = new Localidad("1", "Madrid");
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> Configuracion.OutfitHoy != null);

		// no session: sign in first, then publish
		comparte(R.id.compartir_face_outfit);
		// The first dialog signs in as this account, the second confirms the post.
		responde("ana", true);
		responde(null, true);
		hasta(() -> d.actual().getString(R.string.compartir_conjunto_ok).equals(toast()));
		// Today's text is followed by a space and the outfit's own value.
		assertEquals(d.actual().getString(R.string.compartir_texto_hoy) + " " + Configuracion.OutfitHoy.getOutfit(), ultimo());

		d.toca(R.id.btn_outfit_manhana);
		hasta(() -> Configuracion.OutfitManhana != null);
		comparte(R.id.compartir_tweet_outfit);
		responde("ana", true);
		responde(null, true);
		// Tomorrow's outfit uses its own text, with the same layout as today's.
		assertEquals(d.actual().getString(R.string.compartir_texto_manana) + " " + Configuracion.OutfitManhana.getOutfit(), ultimo());

		// a garment of that outfit (the session is open), then one cancelled
		d.toca(R.id.imageOutfit);
		// On the garment list, comparte taps the row's share button; its popup uses the same
		// network button ids as the outfit's.
		comparte(R.id.compartir_tweet_outfit);
		// The session is already open, so only the confirm dialog appears.
		responde(null, true);
		hasta(() -> d.actual().getString(R.string.compartir_prenda_ok).equals(toast()));
		List<String> textos = new ArrayList<String>();
		// Any garment of tomorrow's outfit is accepted, as the expected list holds one text per
		// garment.
		for (Prenda p : Configuracion.OutfitManhana.getOutfitprenda())
			textos.add(d.actual().getString(R.string.compartir_texto_prenda) + " " + p.getTienda() + " " + p.getEnlaceWeb());
		assertTrue(ultimo(), textos.contains(ultimo()));
		int n = RedSocial.publicados.size();
		comparte(R.id.compartir_face_outfit);
		// Cancelling the confirm gives the not-shared toast and adds no text.
		responde(null, false);
		hasta(() -> d.actual().getString(R.string.compartir_prenda_no).equals(toast()));
		assertEquals(n, RedSocial.publicados.size());
	}

	@Test
	public void compartirRankingEIndividual() {
		LocationService.localidad = new Localidad("1", "Madrid");
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> Configuracion.OutfitHoy != null);
		d.toca(R.id.main_btn_ranking);
		comparte(R.id.compartir_face_outfit);
		responde("ana", true);
		responde(null, true);
		hasta(() -> d.actual().getString(R.string.compartir_conjunto_ok).equals(toast()));
		// The ranking share must send its text followed by an image address ending in a numbered
		// png.
		assertTrue(ultimo().matches(d.actual().getString(R.string.compartir_texto_outfit) + " http://localhost/img/outfit\\d+\\.png"));

		// the individual outfit: signed in, then not published
		hasta(() -> d.vista(R.id.prendacontainer) != null);
		d.toca(R.id.prendacontainer);
		int n = RedSocial.publicados.size();
		comparte(R.id.compartir_tweet_outfit);
		responde("ana", true);
		// Signed in, then cancelled: the not-shared toast and an unchanged count.
		responde(null, false);
		hasta(() -> d.actual().getString(R.string.compartir_conjunto_no).equals(toast()));
		assertEquals(n, RedSocial.publicados.size());
	}
}
